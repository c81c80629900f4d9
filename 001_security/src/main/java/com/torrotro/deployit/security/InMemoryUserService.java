/*
 * Stores accounts as a TreeMap from username to password string, so listUsernames comes back
 * sorted. read and the checked password change throw IllegalArgumentException for an unknown user
 * or a mismatch. create, the unchecked password change and delete act without any check.
 * authenticate compares the given password with the stored one and throws
 * AuthenticationFailureException on any mismatch.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.security.authentication.AuthenticationFailureException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the accounts, username to password, in memory.
 */
public class InMemoryUserService implements UserService {

    private final Map<String, String> passwords = new TreeMap<>();

    @Override
    public void create(String username, String password) {
        // Creating an existing username overwrites its password.
        passwords.put(username, password);
    }

    @Override
    public User read(String username) {
        if (!passwords.containsKey(username)) {
            throw new IllegalArgumentException("No user " + username);
        }
        return new User(username);
    }

    @Override
    public List<String> listUsernames() {
        return new ArrayList<>(passwords.keySet());
    }

    @Override
    public void modifyPassword(String user, String password) {
        // replace does nothing when the user is absent, so this never creates an account.
        passwords.replace(user, password);
    }

    @Override
    public void modifyPassword(String username, String oldPassword, String newPassword) throws IllegalArgumentException {
        // The swap happens only when the stored password equals oldPassword. A false result covers
        // both a wrong password and an unknown user.
        if (!passwords.replace(username, oldPassword, newPassword)) {
            throw new IllegalArgumentException("Wrong old password for user " + username);
        }
    }

    @Override
    public void delete(String user) {
        passwords.remove(user);
    }

    @Override
    public void authenticate(String username, String password) throws AuthenticationFailureException {
        // An unknown user yields null from get, which never equals a non-null password, so unknown
        // users and wrong passwords fail alike.
        if (password == null || !password.equals(passwords.get(username))) {
            throw new AuthenticationFailureException("Wrong username or password");
        }
    }
}
