/*
 * Wraps image drawing so that any failure thrown by the normal draw is caught and logged instead
 * of propagating. The optional name and location labels, set through the setters, are used only in
 * those log lines. Both labels start as null.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class MVMyImageView extends AppCompatImageView {
    private String location;
    private String name;

    public MVMyImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MVMyImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The location and name change no drawing behaviour. They only appear in the messages written
     * when drawing fails.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions are caught first, so the Throwable clause only sees errors and other
        // throwables that are not Exceptions.
        try {
            super.onDraw(canvas);
        } catch (Exception unused) {
            // A null or empty name skips logging here. The location is appended only when it is
            // also non-empty.
            if (!("".equals(this.name) || this.name == null)) {
                if ("".equals(this.location) || this.location == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ImageView_Recycle_Error:");
                    sb.append(this.name);
                    Log.i("Marlo", sb.toString());
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("ImageView_Recycle_Error:");
                    sb2.append(this.name);
                    sb2.append(",location:");
                    sb2.append(this.location);
                    Log.i("Marlo", sb2.toString());
                }
            }
        } catch (Throwable th) {
            if (!("".equals(this.name) || this.name == null)) {
                if ("".equals(this.location) || this.location == null) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("ImageView_Recycle_Error:");
                    sb3.append(this.name);
                    Log.i("Marlo", sb3.toString());
                } else {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("ImageView_Recycle_Error:");
                    sb4.append(this.name);
                    sb4.append(",location:");
                    sb4.append(this.location);
                    Log.i("Marlo", sb4.toString());
                }
            }
            // Unlike the Exception branch, this line is written for every caught error and uses
            // the numeric view id, so something is logged even when no name is set.
            StringBuilder sb5 = new StringBuilder();
            sb5.append("ImageView_Recycle_Error:");
            sb5.append(getId());
            Log.i("Marlo", sb5.toString());
        }
    }

}
