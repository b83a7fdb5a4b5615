// Stand-in for the vendored chart library: a part of a chart that can be switched off.
package com.bridavik.lib.chart.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
