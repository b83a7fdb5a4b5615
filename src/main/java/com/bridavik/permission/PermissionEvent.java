/*
 * Holds the result of one permission request: a granted flag and the denied list, both fixed in
 * the constructor and returned by the getters as the same list reference it was given.
 */
package com.bridavik.permission;

import java.util.ArrayList;

/**
 * The answer PermissionActivity posts: granted, or the permissions that were denied.
 */
public class PermissionEvent {
    private final boolean permission;
    private final ArrayList<String> deniedPermissions;

    public PermissionEvent(boolean permission, ArrayList<String> deniedPermissions) {
        this.permission = permission;
        this.deniedPermissions = deniedPermissions;
    }

    public boolean hasPermission() {
        return permission;
    }

    public ArrayList<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
