/*
 * Takes its rows from the static list DMInstaTextView3.getTfList, read again on every call, so the
 * rows follow whatever list was set there last. Each row shows "Abc" in its font, amber for the
 * selected typeface and white otherwise. A tap sets the typeface on the text field, which also
 * stores it in the drawer, and marks it selected, which redraws the list.
 */
package org.nordavia.instatextview.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.nordavia.instatextview.textview.DMInstaTextView3;

/**
 * The font list of the text editor: one row per loaded font, drawn in it; a tap sets the font on
 * the text.
 */
public class FontListAdapter extends BaseAdapter {
    private final Context context;
    private DM_TextFixedView textFixedView;
    /**
     * Compared by identity with each row's typeface.
     */
    private Typeface selectedTypeface;

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setTextFixedView(DM_TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    public void setSelectedTypeface(Typeface typeface) {
        this.selectedTypeface = typeface;
        notifyDataSetChanged();
    }

    private List<Typeface> fonts() {
        return DMInstaTextView3.getTfList();
    }

    @Override
    public int getCount() {
        return fonts().size();
    }

    @Override
    public Object getItem(int position) {
        return fonts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // The sample text is set only when the row is made; recycled rows keep it.
            row.setText("Abc");
        }
        final Typeface tf = fonts().get(position);
        row.setTypeface(tf);
        // Identity check: only the very Typeface object passed to setSelectedTypeface is
        // highlighted.
        row.setTextColor(tf == selectedTypeface ? 0xFFFFC107 : Color.WHITE);
        // The listener is set again on every bind, so a recycled row applies the font it shows
        // now, not the one it was made for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textFixedView != null) {
                    textFixedView.setTypeface(tf);
                }
                // notifyDataSetChanged redraws the rows, moving the highlight to the tapped font.
                setSelectedTypeface(tf);
            }
        });
        return row;
    }
}
