/*
 * Draws a progress ring or filled pie sized from the view's width, with an optional centred
 * percentage. The constructor reads colors, stroke width, text size, max, text visibility and
 * style from attributes. setProgress clamps to max and requests a redraw, and onDraw turns
 * progress and max into a sweep angle that starts at 3 o'clock. Style 0 draws a stroked arc with
 * the percentage text, style 1 a filled wedge from the centre with no text.
 */
package com.dorvaTro.slideshow.res.gif.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import org.bridazo.musicvideo.slideshowtemp.R;

public  class MVRoundProgressBar extends View
{

	/**
	 * 画笔对象
	 */
	private Paint paint = new Paint();

	/**
	 * 圆环的颜色
	 */
	private int circleColor;

	/**
	 * 圆环进度的颜色
	 */
	private int circleProgressColor;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int textColor;

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 是否显示中间的进度
	 */
	private boolean textIsDisplayable;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;

	/**
	 * Built on the first draw from that draw's width and stroke width and reused afterwards, so
	 * later size or roundWidth changes keep the first bounds.
	 */
	private RectF arcRect;

	public MVRoundProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MVRoundProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// The defaults 15 and 5 are raw pixels, because getDimension returns its default
		// unconverted.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		// 0 selects the stroked ring with text and 1 the filled wedge; any other value draws only
		// the background circle.
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		mTypedArray.recycle();
		init();
	}

	private void init()
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The x and y centres both come from the width, so the ring fits only when the height is
		// at least the width.
		int centre = getWidth() / 2;
		// Insetting by half the stroke keeps the stroked circle inside the view: width 100 and
		// stroke 10 give radius 45.
		int radius = (int) (centre - roundWidth / 2);
		paint.setColor(circleColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		/*
		 * 中间的进度百分比，先换算一下百分比
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体风格
		// Float math, then truncated: progress 1 of 3 shows 33%. With max 0 and progress 0 the
		// ratio is NaN, which casts to 0 and hides the text.
		int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先换算一下比例
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// Text shows only for the stroked style, and only once the whole percent is above 0.
		if (textIsDisplayable && percent != 0 && style == 0)
		{
			// 居中显示
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
		}

		/*
		 * 画圆弧 ，画圆环的进度
		 */
		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色

		if (arcRect == null)
		{
			arcRect = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		}

		switch (style)
		{
			case 0:
				paint.setStyle(Style.STROKE);
				// Integer math, so when max is 0 no sweep is drawn. For example,
				// progress 25 with max 100 draws 90 degrees, starting at 3 o'clock.
				canvas.drawArc(arcRect, 0, max == 0 ? 0 : 360 * progress / max, false, paint);
				break;
			case 1:
				paint.setStyle(Style.FILL_AND_STROKE);
				// Skips the wedge at zero progress and avoids dividing by a zero max.
				if (progress != 0 && max != 0)
				{
					// Integer math: progress 50 of 200 sweeps 90 degrees, and useCenter closes the
					// arc into a pie slice.
					canvas.drawArc(arcRect, 0, 360 * progress / max, true, paint);
				}
				break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

	}

	public int getMax()
	{
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public void setMax(int max)
	{
		// 0 is accepted here, and onDraw then draws no progress arc.
		if (max < 0)
		{
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度
	 */
	public int getProgress()
	{
		return progress;
	}

	/**
	 * 设置进度，刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public void setProgress(int progress)
	{
		// Negative values throw; values above max are clamped, so 150 with max 100 stores 100.
		if (progress < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max)
		{
			progress = max;
		}
		if (progress <= max)
		{
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor()
	{
		return circleColor;
	}

	/**
	 * The color, size and width setters only store the value; it shows on the next redraw, which
	 * they do not request.
	 */
	public void setCricleColor(int cricleColor)
	{
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor()
	{
		return circleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor)
	{
		this.circleProgressColor = cricleProgressColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	public float getRoundWidth()
	{
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth)
	{
		this.roundWidth = roundWidth;
	}

}
