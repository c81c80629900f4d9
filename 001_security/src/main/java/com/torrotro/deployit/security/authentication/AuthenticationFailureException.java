/*
 * Spring Security AuthenticationException that authenticate throws when username and password do
 * not match.
 */
package com.torrotro.deployit.security.authentication;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationFailureException extends AuthenticationException {

    public AuthenticationFailureException(String message) {
        super(message);
    }
}
