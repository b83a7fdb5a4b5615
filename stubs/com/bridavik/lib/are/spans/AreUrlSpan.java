// Stand-in for the rich editor library's link span: a URLSpan the editor inserts and writes out as <a href>.
package com.bridavik.lib.are.spans;

import android.text.style.URLSpan;

public class AreUrlSpan extends URLSpan {

    public AreUrlSpan(String url) {
        super(url);
    }
}
