// Stand-in for Google's native-ad templates (TemplateView of googleads-mobile-android-native-templates),
// a source module that is not served here. It shows a native ad as a blank card with its headline.
package com.prirara.video.editor.effect.libads.admob;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/** A frame that shows a native ad: a blank card with the ad's headline. */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the ad; a later call replaces the shown ad. */
    public void setNativeAd(NativeAd nativeAd) {
        // Google's template fills icon, media, body and call-to-action views from the ad; here
        // only a headline view is built.
        removeAllViews();
        if (nativeAd == null) {
            return;
        }
        TextView headline = new TextView(getContext());
        headline.setText(nativeAd.getHeadline());
        headline.setGravity(Gravity.CENTER);
        headline.setTextColor(Color.DKGRAY);
        headline.setBackgroundColor(Color.LTGRAY);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
