/*
 * Chains setters that fill one PermissionInstance's listener and permissions fields, then check()
 * hands off to its checkPermissions(); both setters are meant to run before check(), since nothing
 * here checks that they did.
 */
package com.bridavik.permission;

import android.content.Context;

/**
 * Builder over PermissionInstance: set the listener and the permissions, then check.
 */
public class PermissionClass {
    private final PermissionInstance instance;

    public PermissionClass(Context context) {
        instance = new PermissionInstance(context);
    }

    public PermissionClass setPermissionListener(PermissionListener listener) {
        instance.listener = listener;
        return this;
    }

    public PermissionClass setPermissions(String... permissions) {
        instance.permissions = permissions;
        return this;
    }

    public void check() {
        instance.checkPermissions();
    }
}
