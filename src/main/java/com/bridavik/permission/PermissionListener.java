/*
 * Callback pair that receives either a grant or the list of denied permissions.
 */
package com.bridavik.permission;

import java.util.ArrayList;

public interface PermissionListener {
	void onPermissionGranted();
	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
