/*
 * Holds a username and is returned by UserService read.
 */
package com.torrotro.deployit.security;

public class User {

    private final String username;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
