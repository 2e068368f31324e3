/*
 * Holds a sticker's text and style in plain fields with getters and setters. createBitmap measures
 * every line, sizes a bitmap with padding for stroke and shadow, fills the optional background,
 * then draws each line centred: first a stroke pass, then a fill pass with the shadow. copy
 * duplicates every field.
 */
package org.nordavia.lib.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The text of a text sticker and how it is drawn: typeface, colour, shadow, stroke and
 * background. createBitmap draws it.
 */
public class TextDrawer {
    private String text;
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;
    /** Index of textColor in ColorPalette; -1 when the colour was not picked from it. */
    private int paintColorIndex = -1;
    /**
     * Passed to Paint.setTextSize, so it is in pixels.
     */
    private float textSize = 64f;
    private float shadowRadius;
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    /** Background colour behind the text; 0 draws none. */
    private int bgColor;
    /**
     * Range 0 to 255; createBitmap applies it with setAlpha, overriding bgColor's own alpha.
     */
    private int bgAlpha = 255;

    public TextDrawer(String text) {
        // null becomes "", so getText never returns null.
        this.text = text == null ? "" : text;
    }

    /** A drawer with the same text and style. */
    public TextDrawer copy() {
        TextDrawer d = new TextDrawer(text);
        // The Typeface reference is shared by both drawers, not duplicated.
        d.typeface = typeface;
        d.textColor = textColor;
        d.paintColorIndex = paintColorIndex;
        d.textSize = textSize;
        d.shadowRadius = shadowRadius;
        d.strokeWidth = strokeWidth;
        d.strokeColor = strokeColor;
        d.bgColor = bgColor;
        d.bgAlpha = bgAlpha;
        return d;
    }

    /**
     * Draws the text, one row per line, on a bitmap just large enough for it; null when there is
     * no text.
     */
    public Bitmap createBitmap() {
        // Whitespace-only text counts as no text too, so callers must handle a null result.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // A limit of -1 keeps trailing empty lines, so "a\n" gives two rows and a taller bitmap.
        String[] lines = text.split("\n", -1);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so ascent -60 and descent 15 make a 75 px row.
        float lineHeight = fm.descent - fm.ascent;
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        // With strokeWidth 4 and shadowRadius 6, pad is 18 on every side.
        float pad = 8 + strokeWidth + shadowRadius;
        // maxWidth 200.3 with pad 18 gives ceil(236.3) = 237; the floor of 1 keeps the size valid
        // for Bitmap.createBitmap.
        int w = Math.max(1, (int) Math.ceil(maxWidth + 2 * pad));
        int h = Math.max(1, (int) Math.ceil(lineHeight * lines.length + 2 * pad));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bgColor != 0) {
            Paint bg = new Paint();
            bg.setColor(bgColor);
            // setAlpha after setColor replaces the colour's own alpha with bgAlpha.
            bg.setAlpha(bgAlpha);
            canvas.drawRect(0, 0, w, h, bg);
        }
        for (int i = 0; i < lines.length; i++) {
            // Centres the line in the widest one: with maxWidth 200 and a 120 px line, x is pad +
            // 40.
            float lx = pad + (maxWidth - paint.measureText(lines[i])) / 2;
            // Subtracting the negative ascent moves from the top of the row down to its baseline.
            float ly = pad + i * lineHeight - fm.ascent;
            if (strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                // The fill pass of the previous line left its shadow on the shared paint, so it is
                // cleared to keep the outline shadowless.
                paint.clearShadowLayer();
                canvas.drawText(lines[i], lx, ly, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, shadowRadius / 2, shadowRadius / 2, 0xAA000000);
            }
            // The fill comes after the stroke so that it covers the inner half of the outline.
            canvas.drawText(lines[i], lx, ly, paint);
        }
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Same null rule as the constructor.
        this.text = text == null ? "" : text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getPaintColorIndex() {
        return paintColorIndex;
    }

    public void setPaintColorIndex(int paintColorIndex) {
        this.paintColorIndex = paintColorIndex;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }
}
