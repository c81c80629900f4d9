/*
 * Tests InMemoryRoleService backed by a real InMemoryUserService, building roles with the role
 * helper and comparing them by name through names. The first test writes a full set of roles and
 * moves alice between roles. It then checks sorted names, per-role assignment lists, and lookup
 * through a token that carries a group authority. The second test shows how the three username
 * lookups differ for a name that has assignments but no account.
 */
package com.torrotro.deployit.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

class InMemoryRoleServiceTest {

    private final UserService users = new InMemoryUserService();

    private final RoleService roles = new InMemoryRoleService(users);

    private static Role role(String name, String... principals) {
        Role role = new Role(name);
        role.getAssignments().addAll(List.of(principals));
        return role;
    }

    private static List<String> names(List<Role> roles) {
        return roles.stream().map(Role::getName).collect(Collectors.toList());
    }

    @Test
    void assignsAndReadsRoles() {
        users.create("alice", "secret");
        roles.writeRoleAssignments(List.of(role("viewer", "alice", "ops"), role("deployer", "bob"), role("admin", "ops")));
        assertEquals(List.of("admin", "deployer", "viewer"), names(roles.getRoles()));
        // Removes alice from viewer and adds her to deployer and to the new auditor; the passed
        // Roles serve only as name keys.
        roles.writeRoleAssignments("alice", List.of(new Role("deployer"), new Role("auditor")));
        assertEquals(List.of("auditor", "deployer"), names(roles.getRolesFor("alice")));
        assertEquals(List.of("ops"), roles.getRoleForRoleName("viewer").getAssignments());
        // alice is appended after bob, so assignment lists keep insertion order.
        assertEquals(List.of("bob", "alice"), roles.getRoleForRoleName("deployer").getAssignments());
        assertNull(roles.getRoleForRoleName("none"));

        // alice holds auditor and deployer directly, and the ops authority brings admin and
        // viewer, giving all four in name order.
        assertEquals(List.of("admin", "auditor", "deployer", "viewer"), names(roles.getRolesFor(
            new UsernamePasswordAuthenticationToken("alice", "secret", List.of(new SimpleGrantedAuthority("ops"))))));
    }

    @Test
    void unknownUserHasNoRoles() {
        roles.writeRoleAssignments(List.of(role("viewer", "ghost")));
        // ghost has no account, so getRolesFor throws and getRoles returns an empty list, yet
        // readRoleAssignments still finds viewer.
        assertThrows(IllegalArgumentException.class, () -> roles.getRolesFor("ghost"));
        assertEquals(List.of(), roles.getRoles("ghost"));
        assertEquals(List.of("viewer"), names(roles.readRoleAssignments("ghost")));
    }
}
