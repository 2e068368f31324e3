/*
 * Path that also records the end point of each moveTo and quadTo call in a list and keeps a
 * running bounding box of those end points in package-visible fields. Brush size, segment count
 * and density are plain settings stored for callers, and nothing in this class reads them. reset
 * clears the path, the point list and the box together, so a reused instance starts empty.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class BoundsPath extends Path {
    private float brushSize = 30;
    private int segments = 1;
    private int density = 1;
    private final List<PointF> points = new ArrayList<>();

    /**
     * minX and minY start at -1, meaning no point seen yet; maxX and maxY start at 0, so the
     * maximum never falls below 0.
     */
    float minX = -1;
    float minY = -1;
    float maxX = 0;
    float maxY = 0;

    /**
     * Widens the box to include (x, y) without adding a point or a path segment; a minimum is only
     * lowered to a non-negative coordinate.
     */
    public void expandBounds(float x, float y) {
        if (x < minX && x >= 0) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        if (y < minY && y >= 0) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }

    public int getDensity() {
        return density;
    }

    public int getSegments() {
        return segments;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setSegments(int segments) {
        this.segments = segments;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.add(new PointF(x, y));
        // The first point seeds the unset minimum; for example, a first moveTo(10, 20) sets minX
        // to 10, then 10 > 0 sets maxX to 10.
        if (minX == -1) {
            minX = x;
        }
        if (minY == -1) {
            minY = y;
        }
        if (x < minX) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        // Only the end point is stored and bounded; the control point (x1, y1) is not counted in
        // the box.
        points.add(new PointF(x2, y2));

        if (minX == -1) {
            minX = x2;
        }
        if (minY == -1) {
            minY = y2;
        }
        if (x2 < minX) {
            minX = x2;
        } else if (x2 > maxX) {
            maxX = x2;
        }
        if (y2 < minY) {
            minY = y2;
        } else if (y2 > maxY) {
            maxY = y2;
        }
    }

    @Override
    public void reset() {
        // Restoring the -1 sentinels lets the next point reseed the minimum.
        super.reset();
        points.clear();
        minX = -1;
        minY = -1;
        maxX = 0;
        maxY = 0;
    }
}
