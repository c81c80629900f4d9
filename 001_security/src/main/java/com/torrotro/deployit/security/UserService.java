/*
 * Declares user account management and credential checking, keyed by username, for implementations
 * to supply.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.security.authentication.AuthenticationFailureException;

import java.util.List;

public interface UserService {

    public void create(String username, String password);

    public User read(String username);

    public List<String> listUsernames();

    public void modifyPassword(String user, String password);

    /**
     * Unlike the two-argument overload, this also takes the current password and declares
     * IllegalArgumentException.
     */
    void modifyPassword(String username, String oldPassword, String newPassword) throws IllegalArgumentException;

    public void delete(String user);

    /**
     * Returns nothing and reports bad credentials by throwing AuthenticationFailureException.
     */
    public void authenticate(String username, String password) throws AuthenticationFailureException;
}
