/*
 * Shows a promotional dialog whose go button opens the store listing of the app named by
 * PACKAGE_NAME and whose close button only dismisses. The store is tried first through its app
 * scheme. If no activity handles that, the store's web page is opened instead. The dialog is
 * dismissed after either attempt.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridavik.popdiary.R;

/**
 * The app's own pop-up that recommends the maker's review app and opens its store page.
 */
public class AdPopDialog extends Dialog {

    private static final String PACKAGE_NAME = "com.enex9.reviewz";

    private Context c;

    public AdPopDialog(Context context) {
        super(context, R.style.Dialog);
        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_pop);

        findViewById(R.id.adpop_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.adpop_go).setOnClickListener(v -> {
            goToPlayStore();
            dismiss();
        });
    }

    /**
     * Tries the market: scheme first, then the store's web page.
     */
    private void goToPlayStore() {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            // This fallback has no catch of its own, so an ActivityNotFoundException thrown here
            // propagates out of the click handler.
            c.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }
}
