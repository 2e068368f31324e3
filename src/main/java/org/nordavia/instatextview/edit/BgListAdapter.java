/*
 * Offers one more cell than the palette has colours: position 0 is "none" and position p above 0
 * maps to palette colour p-1. Each cell is a plain 40dp square View filled with its colour. The
 * adapter is also the grid's click listener: it writes the chosen value into the text field's
 * drawer and makes the field show it.
 */
package org.nordavia.instatextview.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.nordavia.lib.color.ColorPalette;

/**
 * Background colours for the text: the first cell is "none", the others the ColorPalette's
 * colours. A tap sets the background on the text.
 */
public class BgListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final DM_TextFixedView textFixedView;

    public BgListAdapter(Context context, DM_TextFixedView textFixedView) {
        this.context = context;
        this.textFixedView = textFixedView;
    }

    @Override
    public int getCount() {
        // The extra cell is the "none" entry at position 0.
        return ColorPalette.colorCount + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 gives 0, which the text field's applyStyle shows as no background; position 3
        // gives palette colour 2.
        return position == 0 ? 0 : ColorPalette.getColor(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = new View(context);
            // 40dp in pixels, so 120 px on a screen of density 3.
            int s = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(s, s));
        }
        // The "none" cell is drawn dark grey so it can be seen, while its value stays 0.
        cell.setBackgroundColor(position == 0 ? Color.DKGRAY : ColorPalette.getColor(position - 1));
        return cell;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a text field or a drawer the tap does nothing.
        if (textFixedView != null && textFixedView.getTextDrawer() != null) {
            textFixedView.getTextDrawer().setBgColor((Integer) getItem(position));
            // applyStyle copies the drawer's new colour onto the field.
            textFixedView.applyStyle();
        }
    }
}
