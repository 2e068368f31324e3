/*
 * Abstract list adapter for materials: subclasses provide the item count, each row's view, and a
 * key-value map describing the item at a position.
 */
package org.nordavia.lib.material.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Map;

public abstract class MaterialAdapter extends BaseAdapter {
    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);

    @Override
    abstract public int getCount();

    abstract public Map<String, Object> getItemData(int pos);
}
