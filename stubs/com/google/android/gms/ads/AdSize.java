/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
 * serves: it shows no ads and loads none.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Always 50 dp high, unlike the real smart banner, whose height depends on the screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    public final int heightDp;

    public AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}
