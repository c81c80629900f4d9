package com.torrotro.deployit.security;

import java.util.ArrayList;
import java.util.List;

/**
 * A named role and the principals, user or group names, that it is assigned to.
 */
public class Role {

    private final String name;

    private final List<String> assignments = new ArrayList<>();

    public Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAssignments() {
        return assignments;
    }

    @Override
    public String toString() {
        return name + assignments;
    }
}
