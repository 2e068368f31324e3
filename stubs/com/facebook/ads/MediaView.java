// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is not served
// here: the view a native ad's media plays in. It shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The media area of a native ad: an empty frame. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
