/*
 * Stand-in for the ad network's banner loader, which is not built into this app: it shows no ad
 * and hides the screen's ad layout.
 */
package com.ixrerix.tipscantik;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBannerLoader {
    private AdBannerLoader() {
    }

    public static void load(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
