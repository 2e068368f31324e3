package com.prirara.video.editor.effect.ui.rhythm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one bar from byte audio data; the data stays null until setWaveform assigns it, and
 * nothing is drawn until then.
 */
public class VisualizerFFTView extends View {


    /**
     * Signed bytes from the audio source; at least 3 entries are needed, since index 2 is read.
     */
    private byte[] waveform;//音频数据
    //测量视图用的矩形
    private Rect bounds = new Rect();
    //画笔
    private Paint paint = new Paint();
    //波形柱子数;
    private int barCount = 48;
    //存储柱子的两点坐标;
    private float[] points;

    public VisualizerFFTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerFFTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        waveform = null;
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * Takes the audio source's latest bytes and redraws the bar from them.
     */
    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        // points grows to four floats per sample and is reused; it needs at least 12 entries,
        // since indices 8 to 11 are written.
        if (points == null || points.length < waveform.length * 4) {
            points = new float[waveform.length * 4];
        }
        bounds.set(0, 0, getWidth(), getHeight());
        // Width is split into barCount slots, e.g. 480 px / 48 = 10 px per slot, with integer
        // division.
        int padding = bounds.width() / barCount;
        int h = bounds.height();
        // Negative magnitudes are clamped to 127 so the bar never drops below the bottom edge.
        if (waveform[2] < 0) waveform[2] = 127;
        // Bar x is the middle of the third slot: 10 * 2 + 5 = 25 px for a 10 px slot.
        points[8] = padding * 2 + padding / 2;
        points[9] = h;
        points[10] = padding * 2 + padding / 2;
        points[11] = h - waveform[2];
        canvas.drawLines(points, paint);
    }
}
