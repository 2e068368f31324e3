/*
 * Lays out children in a grid of numColumns equal-width columns with fixed spacing and a 24dp
 * margin on both sides. onMeasure computes the column width, measures each visible child as an
 * itemWidth square, caches the child count and sums the row heights. onLayout uses that cached
 * count, so it places nothing until a measure pass has run. Children are placed in index order,
 * row by row, and can be added in bulk from a GridAdapter.
 */
package com.dorvaTro.slideshow.res.gif.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVMyGridLayout extends ViewGroup {
    private int horizontalSpacing = 0;

    private int verticalSpacing = 0;

    /**
     * Static defaults used when a styled attribute is absent; changing them affects layouts
     * created afterwards.
     */
    public static int defaultColumns = 4;

    public static int defaultHorizontalSpacing = 20;

    public static int defaultVerticalSpacing = 20;

    public static int defaultItemHeight = 40;

    private int numColumns = defaultColumns;

    private int childCount = 0;

    private int itemHeight = 0;


    public MVMyGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MVMyGridLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (attributeSet != null) {
            // Read with getInteger, so spacings and item height are used as pixel counts with no
            // dimension conversion.
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.MyGridLayout);
            numColumns = mTypedArray.getInteger(R.styleable.MyGridLayout_numColumns, defaultColumns);
            horizontalSpacing = mTypedArray.getInteger(R.styleable.MyGridLayout_horizontal_spacing, defaultHorizontalSpacing);
            verticalSpacing = mTypedArray.getInteger(R.styleable.MyGridLayout_vertical_spacing, defaultVerticalSpacing);
            itemHeight = mTypedArray.getInteger(R.styleable.MyGridLayout_itemHeight, defaultItemHeight);
        }
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int rows;
        int childCount = this.childCount;
        // Rows is the count divided by columns, rounded up: 9 children in 4 columns give 3 rows.
        int remainRows = childCount % this.numColumns;
        rows = childCount / this.numColumns;
        if (remainRows != 0) {
            rows++;
        }
        // Uses the count cached by onMeasure, not the live child count.
        if (this.childCount == 0) return;
        // Same column width as onMeasure. With width 1080, spacing 20 and a 72 px side margin from
        // dip2px, (1080 - 60 - 144) / 4 = 219.
        int itemWidth = (width - (this.numColumns - 1) * this.horizontalSpacing - DisplayUtils.dip2px(getContext(),24) * 2) / this.numColumns;


        int left = 0, top = 0, right, bottom;
        int tempHeight = 0;
        int index;
        for (int j = 0; j < rows; j++) {
            for (int m = 0; m < this.numColumns; m++) {
                index = j * this.numColumns + m;
                View childView = getChildAt(index);
                // getChildAt returns null past the last child, which ends layout partway through
                // the final row.
                if (childView == null) {
                    return;
                }

                // Reduces to m * (itemWidth + horizontalSpacing) plus the left margin; in the
                // example, column 2 starts at 2 * 219 + 40 + 72 = 550.
                left = m * itemWidth + horizontalSpacing * (m - 1) + horizontalSpacing + DisplayUtils.dip2px(getContext(),24);
                int itemHeight;
                // A child whose width no longer matches is measured again, with its height capped
                // at the previous child's height, or 0 for the first child.
                if (itemWidth != childView.getMeasuredWidth()) {
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.AT_MOST);
                    childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                }
                // Each child keeps its own measured height; tempHeight carries it to the next
                // child and to the row advance.
                tempHeight = childView.getMeasuredHeight();
                right = left + itemWidth;
                itemHeight = tempHeight;
                bottom = top + itemHeight;
                childView.layout(left, top, right, bottom);
            }
            // A row advances by the height of the last child placed in it, not the tallest.
            top += verticalSpacing + tempHeight;
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Column width excludes the gaps between columns and the two 24dp side margins.
        int itemWidth = (MeasureSpec.getSize(widthMeasureSpec) - (this.numColumns - 1) * this.horizontalSpacing - DisplayUtils.dip2px(getContext(),24) * 2) / this.numColumns;
        int width = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

        childCount = getChildCount();
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int height = 0;
            for (int t = 0; t < childCount; t++) {
                View child = getChildAt(t);


                if (child.getVisibility() != GONE) { //if view is gone ,ignore it
                    // The width spec is passed for both dimensions, so each visible child is asked
                    // to be an itemWidth square.
                    child.measure(width, width);

                    // Only the first child of each row adds height, plus verticalSpacing for each
                    // row after the first. Gone children still count toward t, so a gone first
                    // child leaves its row's height out.
                    if (t % numColumns == 0) {
                        height += child.getMeasuredHeight();
                        if (t != 0) {
                            height += verticalSpacing;
                        }

                    }
                }
            }

            // Width is the size the parent offered, whatever its mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }


    /**
     * Appends one view per adapter position; calling it again adds new views after the existing
     * ones.
     */
    public void setGridAdapter(GridAdapter mGridAdapter) {
        int count = mGridAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(mGridAdapter.getView(i));
        }
    }


    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    }

    public interface GridAdapter {
        int getCount();

        View getView(int i);
    }

    public interface OnItemClickListener {
    }


}
