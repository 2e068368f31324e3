/*
 * Carries one key frame as plain public fields with no logic or checks, so a JSON reader can fill
 * it by field name. Nothing checks that the curve arrays match durations in length, or that the
 * indexes are in range. The particle settings come as base and spread pairs beside an emitter
 * position and spread.
 */
package app.theme.model;

/**
 * One key frame of a theme layer group, as read from the theme JSON: which layer is drawn from
 * which source, for how long, and the curves and particle settings of its animation.
 */
public class KeyFrame {
    /** -2 transform of the copy, -1 transform of the picture, other values draw passes. */
    public int type;
    public int sourceIndex;
    /** 100 and above: a cached framebuffer slot. */
    public int targetIndex;
    public int layerIndex;
    public int meshIndex;
    public int particleCount;

    /** Durations of the parts in ms; -1 shares what is left. */
    public int[] durations;
    public int[] curveTypes;

    /**
     * Every array field, like this one, stays null until it is set, so code that reads a key frame
     * must allow for one that omits it.
     */
    public float[] timeline;
    public float[] scales;
    public float[] xs;
    public float[] ys;
    public float[] offsetXCurve;
    public float[] offsetYCurve;
    public float[] depthCurve;
    public float[] scaleXCurve;
    public float[] scaleYCurve;
    public float[] uniformScaleCurve;
    public float[] skewCurve;
    public float[] skewYCurve;
    public float[] rotationCurve;
    public float[] redCurve;
    public float[] greenCurve;
    public float[] blueCurve;
    public float[] alphaCurve;
    public float[] gridPosition;
    public float[][] blendShapeX;
    public float[][] blendShapeY;

    public String particleSource;
    public float particleX;
    public float particleY;
    public float particleSpreadX;
    public float particleSpreadY;
    public float alphaBase;
    public float alphaSpread;
    public float scaleBase;
    public float scaleSpread;
    public float rotationBase;
    public float rotationSpread;
    public float rotationSpeedBase;
    public float rotationSpeedSpread;
    public float alphaSpeedBase;
    public float alphaSpeedSpread;
    public float speedBase;
    public float speedSpread;
    public float directionBase;
    public float directionSpread;
}
