/*
 * Horizontal strip of theme thumbnails. Construction inflates the layout, finds the list and
 * attaches a ThemeListAdapter; a click looks the theme up in the ThemeCatalog and hands it to the
 * registered listener. The catalog arrives later through setThemeManager, which forwards it to the
 * adapter; until then the adapter has no catalog and shows no items.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.nordavia.lib.resource.widget.DMWBHorizontalListView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVThemeListView extends FrameLayout {
	private DMWBHorizontalListView listView;
	protected ThemeListAdapter adapter;
	private OnThemeSelectedListener listener;
	private ThemeCatalog themeManager;

	public MVThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.theme_list_view, this, true);
		initListView();
	}

	private void initListView() {
		listView = (DMWBHorizontalListView)findViewById(R.id.hrzFilter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click does nothing unless its position maps to a theme, and the highlight
				// moves only when a listener is registered.
				Theme theme = themeManager.getTheme(position);
				if(theme != null) {
					if(listener != null) {
						listener.onThemeSelected(position, theme);
						adapter.setSelected(position);
					}
				}
			}
		});

		// themeManager is still null at this point during construction; setThemeManager supplies
		// it afterwards.
		adapter = new ThemeListAdapter(getContext(), themeManager);
		listView.setAdapter(adapter);
	}

	public void setCurNoLock(int index) {
		if(adapter != null) {
			adapter.hideLock(index);
		}
	}
	
	public void setCurSelect(int index) {
		if(adapter != null) {
			adapter.setSelected(index);
		}
	}

	public void setThemeListViewListener(OnThemeSelectedListener listener) {
		this.listener = listener;
	}

	public void setThemeManager(ThemeCatalog themeManager) {
		this.themeManager = themeManager;
		if(adapter != null) {
			adapter.setThemeManager(themeManager);
		}
	}

	public interface OnThemeSelectedListener {
		public void onThemeSelected(int index, Theme item);
	}
}
