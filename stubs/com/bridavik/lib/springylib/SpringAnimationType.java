// Stand-in for the springylib library's SpringAnimationType: which view properties a SpringyAnimator moves.
package com.bridavik.lib.springylib;

public enum SpringAnimationType {
    SCALEXY
}
