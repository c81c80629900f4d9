/*
 * Holds roles in a TreeMap keyed by role name and finds a principal's roles by scanning each
 * role's assignment list. Because the map is sorted by name, every list this class returns is in
 * name order. The lookups by username treat missing accounts in three ways. getRolesFor first
 * calls UserService read and lets anything it throws pass through. getRoles returns an empty list
 * when listUsernames lacks the name. readRoleAssignments does no account check at all. Writes
 * mutate the Role objects held in the map.
 */
package com.torrotro.deployit.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * Keeps the roles, by name, and their assignments in memory; asks the {@link UserService} whether a user exists.
 */
public class InMemoryRoleService implements RoleService {

    private final UserService userService;

    /**
     * The sorted map fixes the order of every returned list, for example admin, deployer, viewer.
     */
    private final Map<String, Role> roles = new TreeMap<>();

    public InMemoryRoleService(UserService userService) {
        this.userService = userService;
    }

    @Override
    public List<Role> getRoles() {
        return new ArrayList<>(roles.values());
    }

    @Override
    public List<Role> getRolesFor(String username) {
        userService.read(username);
        return readRoleAssignments(username);
    }

    @Override
    public List<Role> getRolesFor(Authentication authentication) {
        // The user name and every granted authority are matched, so a role assigned to a group
        // such as ops also counts for members whose token carries that authority.
        return assignedTo(Stream.concat(Stream.of(authentication.getName()),
            authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority)).collect(Collectors.toSet()));
    }

    @Override
    public List<Role> getRoles(String username) {
        // An unknown user gets a fresh empty list rather than an exception.
        return userService.listUsernames().contains(username) ? readRoleAssignments(username) : new ArrayList<>();
    }

    @Override
    public Role getRoleForRoleName(String roleName) {
        return roles.get(roleName);
    }

    @Override
    public List<Role> readRoleAssignments() {
        return getRoles();
    }

    @Override
    public List<Role> readRoleAssignments(String username) {
        return assignedTo(Set.of(username));
    }

    @Override
    public void writeRoleAssignments(List<Role> roles) {
        // The whole map is replaced, and the given Role objects are stored as they are, so later
        // changes to their assignment lists show up here.
        this.roles.clear();
        for (Role role : roles) {
            this.roles.put(role.getName(), role);
        }
    }

    @Override
    public void writeRoleAssignments(String username, List<Role> roles) {
        for (Role role : this.roles.values()) {
            // List.remove drops only the first occurrence, and roles left with no assignments stay
            // in the map.
            role.getAssignments().remove(username);
        }
        for (Role role : roles) {
            // Roles are matched only by name. An unknown name creates a new empty Role, so the
            // assignments on the passed Role objects are ignored.
            this.roles.computeIfAbsent(role.getName(), Role::new).getAssignments().add(username);
        }
    }

    /**
     * A role matches if any of its assignments is among the principals, and the result keeps the
     * map's name order.
     */
    private List<Role> assignedTo(Collection<String> principals) {
        return roles.values().stream()
            .filter(role -> role.getAssignments().stream().anyMatch(principals::contains))
            .collect(Collectors.toList());
    }
}
