package com.bridavik.permission;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one bus that carries PermissionEvents from PermissionActivity to PermissionInstance.
 */
public final class PermissionBusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    public static Bus getInstance() {
        return BUS;
    }

    private PermissionBusProvider() {
    }
}
