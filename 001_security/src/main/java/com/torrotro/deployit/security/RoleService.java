package com.torrotro.deployit.security;

import java.util.List;

import org.springframework.security.core.Authentication;

/**
 * Manages the XL Deploy {@link Role}s.
 */
public interface RoleService {

    /**
     * Returns the list of roles that are defined in the system
     *
     * @return an ordered list of roles
     */
    public List<Role> getRoles();

    /**
     * Returns the roles for the specified username; if the user doesn't exist, an exception is thrown; The list is
     * ordered by role name, and is never null.
     *
     * @param username
     * @return an ordered list of roles
     */
    public List<Role> getRolesFor(String username);

    /**
     * Returns the roles for the specified Spring authentication instance
     *
     * @param authentication
     * @return an ordered list of roles
     */
    public List<Role> getRolesFor(Authentication authentication);

    /**
     * Returns the roles currently configured in the db for the user, or an empty list if the user doesn't exist; roles are not checked for validity
     *
     * @param username the username to check for
     * @return a list of XL Deploy roles
     */
    public List<Role> getRoles(String username);

    /**
     * Returns the role for specified role name
     *
     * @param roleName
     *            the name of the role to retrieve
     * @return the requested role or null if none exists with that name
     */
    Role getRoleForRoleName(String roleName);

    /**
     * Returns the role assignments currently configured in the repository.
     *
     * @return a list of role assignments, could be empty. @see Role#getAssignments()
     */
    public List<Role> readRoleAssignments();

    /**
     * Returns the role assignments currently configured in the repository for the given user
     *
     * @return a list of role assignments, could be empty. @see Role#getAssignments()
     */
    public List<Role> readRoleAssignments(String username);

    /**
     * Sets the list of role assignments in the repository.
     *
     * @param roles a list of assignments, could be empty. @see Role#getAssignments()
     */
    public void writeRoleAssignments(List<Role> roles);

    /**
     * Sets the list of role assignments for a user in the repository.
     *
     * @param username the user account to set the assignments for
     * @param roles a list of assignments, could be empty. @see Role#getAssignments()
     */
    public void writeRoleAssignments(String username, List<Role> roles);


}
