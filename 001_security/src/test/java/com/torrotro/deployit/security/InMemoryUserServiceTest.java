/*
 * Runs InMemoryUserService through create, read, list, both password changes, delete and
 * authenticate. An authenticate call that returns without throwing serves as the check that a
 * password is in force.
 */
package com.torrotro.deployit.security;

import static org.junit.jupiter.api.Assertions.*;

import com.torrotro.deployit.security.authentication.AuthenticationFailureException;

import java.util.List;

import org.junit.jupiter.api.Test;

class InMemoryUserServiceTest {

    private final UserService users = new InMemoryUserService();

    @Test
    void managesUsers() {
        users.create("alice", "secret");
        users.create("bob", "pw");
        assertEquals("alice", users.read("alice").getUsername());
        // The names come back in sorted order from the TreeMap.
        assertEquals(List.of("alice", "bob"), users.listUsernames());
        users.modifyPassword("alice", "secret", "changed");
        users.authenticate("alice", "changed");
        users.modifyPassword("alice", "reset");
        users.authenticate("alice", "reset");
        users.delete("bob");
        assertEquals(List.of("alice"), users.listUsernames());
        assertThrows(IllegalArgumentException.class, () -> users.read("bob"));
    }

    @Test
    void rejectsWrongPasswordsAndUnknownUsers() {
        users.create("alice", "secret");
        assertThrows(AuthenticationFailureException.class, () -> users.authenticate("alice", "wrong"));
        // An unknown user with a null password fails authentication rather than matching the
        // absent entry.
        assertThrows(AuthenticationFailureException.class, () -> users.authenticate("carol", null));
        // A wrong old password throws and leaves secret in place, which the final authenticate
        // confirms.
        assertThrows(IllegalArgumentException.class, () -> users.modifyPassword("alice", "wrong", "changed"));
        users.authenticate("alice", "secret");
    }
}
