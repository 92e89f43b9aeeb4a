// Stand-in for the Audience Network ad SDK (not served here, and an ad service is not rebuilt):
// an empty banner view that never loads an ad, so like a real one before its ad arrives it takes no height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    /**
     * Placement id and size are ignored here. The SDK's view uses them to request and size its
     * banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
