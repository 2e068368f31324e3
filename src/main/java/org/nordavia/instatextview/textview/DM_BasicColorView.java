/*
 * Hosts a colour gallery and, once a DM_TextFixedView is attached with setColorListener, sends
 * each picked colour to it and records in its text drawer which palette slot the colour came from.
 * refreshColorState works the other way, moving the gallery's pointer to the stored slot so the
 * panel matches the text when it is shown again.
 */
package org.nordavia.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.nordavia.instatextview.edit.DM_TextFixedView;
import org.nordavia.lib.color.ColorPalette;
import org.nordavia.lib.view.listener.OnColorChangedListener;
import org.nordavia.lib.widget.colorgallery.DMColorGalleryView;

/**
 * The colour panel of the text editor: a colour row that colours the text.
 */
public class DM_BasicColorView extends FrameLayout {
    private final DMColorGalleryView gallery;
    private DM_TextFixedView colorListener;

    public DM_BasicColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gallery = new DMColorGalleryView(context);
        gallery.initGallery(24, 40, 4, true);
        addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gallery.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Picks are dropped until a view with a text drawer is attached.
                if (colorListener != null && colorListener.getTextDrawer() != null) {
                    colorListener.onColorChanged(color);
                    // Searches for the first palette slot holding exactly this colour; a colour
                    // that is not in ColorPalette leaves the stored index as it was.
                    for (int i = 0; i < ColorPalette.colorCount; i++) {
                        if (ColorPalette.getColor(i) == color) {
                            colorListener.getTextDrawer().setPaintColorIndex(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    public void setColorListener(DM_TextFixedView view) {
        this.colorListener = view;
    }

    /** Points the row at the text's colour. */
    public void refreshColorState() {
        // A negative stored index means no palette slot is known, so the pointer is left where it
        // is.
        if (colorListener != null && colorListener.getTextDrawer() != null
                && colorListener.getTextDrawer().getPaintColorIndex() >= 0) {
            gallery.setPointTo(colorListener.getTextDrawer().getPaintColorIndex());
        }
    }
}
