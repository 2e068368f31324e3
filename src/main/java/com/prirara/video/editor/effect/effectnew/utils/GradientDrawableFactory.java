/*
 * Builds a rounded-rectangle drawable with a horizontal gradient border over a solid fill. A
 * ShapeDrawable whose RoundRectShape has an inset hole draws only the ring, which forms the
 * border. A second ShapeDrawable fills the whole shape, and a LayerDrawable stacks the fill below
 * the ring.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class GradientDrawableFactory {
    public static Drawable createGradientDrawable(int cornerRadius,
                                                  int strokeWidth,
                                                  float gradientRight,
                                                  int startColor,
                                                  int endColor) {
        // This variant has a transparent fill, so only the border shows.
        return createLayeredGradientDrawable(cornerRadius, strokeWidth, gradientRight, startColor, endColor, Color.TRANSPARENT);
    }

    public static Drawable createLayeredGradientDrawable(int cornerRadius,
                                                         int strokeWidth,
                                                         float gradientRight,
                                                         int startColor,
                                                         int endColor,
                                                         int layerBG) {
        // 1) 外层：带渐变的圆角描边
        float[] outer = new float[8];
        // The eight values are the x and y radii of the four corners, all set to cornerRadius.
        for (int i = 0; i < outer.length; i++) outer[i] = cornerRadius;

        float sw = strokeWidth;
        // Used as insets, not as a rectangle: the hole sits strokeWidth in from each side, which
        // sets the ring's thickness.
        RectF strokeRect = new RectF(sw, sw, sw, sw);

        // 2) 内层圆角半径与外层相同
        float[] inner = new float[8];
        for (int i = 0; i < inner.length; i++) {
            inner[i] = cornerRadius;
        }

        ShapeDrawable strokeShape = new ShapeDrawable(new RoundRectShape(outer, strokeRect, inner));
        // 仅绘制描边区域
        strokeShape.getPaint().setColor(Color.BLACK); // 颜色占位，由渐变着色器覆盖
        // Runs along x from 0 to gradientRight in the drawable's own coordinates and repeats after
        // that. With gradientRight 200 on a drawable 400 pixels wide, the colours cycle twice.
        LinearGradient shader = new LinearGradient(
                0, 0,
                gradientRight, 0,
                startColor,
                endColor,
                Shader.TileMode.REPEAT
        );
        strokeShape.getPaint().setShader(shader);

        // 3) 背景层：无描边、全圆角，纯色填充
        float[] bg = new float[8];
        for (int i = 0; i < bg.length; i++) bg[i] = cornerRadius;
        // Null insets give a filled shape with no hole.
        ShapeDrawable bgShape = new ShapeDrawable(new RoundRectShape(bg, null, null));
        bgShape.getPaint().setColor(layerBG);

        // 4) 组装：底层背景 + 顶层渐变描边
        return new LayerDrawable(new Drawable[]{bgShape, strokeShape});
    }
}
