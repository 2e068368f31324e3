/*
 * Shows each theme of a ThemeCatalog as a thumbnail, name label and lock icon, and highlights one
 * selected position. getView fills rows through a ViewHolder, freeing the previous thumbnail
 * bitmap before loading the next. It also records in viewCache which view currently shows each
 * position. hideLock and setSelected use that map to restyle a visible row in place. selectedText
 * and selectedBackground remember the highlighted row so it can be reset when the selection moves.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cynefen.slideshow.widget.MVMyImageView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ThemeListAdapter extends BaseAdapter {
	/**
	 * Views of the highlighted row, set by setSelected and by getView when it draws the selected
	 * position.
	 */
	TextView selectedText;
	View selectedBackground;
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	private Context context;
	private int selectedIndex = 0;

	/**
	 * Maps each position to the row view showing it; getView keeps each view under one position
	 * only.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ThemeCatalog themeManager = null;
	
	public ThemeListAdapter(Context context, ThemeCatalog themeManager) {
		this.context = context;
		this.themeManager = themeManager;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only a row currently in viewCache changes; otherwise nothing happens, and the next getView
	 * sets the icon from the theme again.
	 */
	public void hideLock(int index) {
		View convertView = viewCache.get(index);
		if(convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.lockIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The index is stored even when its row is not cached, so the next getView highlights it. For
	 * a cached row, the old label returns to main-color text on white and the old container to
	 * transparent before the new label is highlighted.
	 */
	public void setSelected(int index) {
		selectedIndex = index;
		View convertView = viewCache.get(index);
		if(convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TextView tmpText = holder.name;
			View tmpBackground = holder.container;
			if(tmpText != selectedText) {
				if(selectedText != null) {
					selectedText.setTextColor(context.getResources().getColor(R.color.theme_main_color));
					selectedText.setBackgroundColor(context.getResources().getColor(R.color.white));
					selectedText.invalidate();
				}
				selectedText = tmpText;
			}
			
			if(tmpBackground != selectedBackground) {
				if(selectedBackground != null) {
					selectedBackground.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					selectedBackground.invalidate();
				}
				selectedBackground = tmpBackground;
			}
			
			if(selectedText != null) {
				selectedText.setTextColor(context.getResources().getColor(R.color.white));
				selectedText.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
				selectedText.invalidate();
			}
		}
	}

	public void setThemeManager(ThemeCatalog themeManager) {
		this.themeManager = themeManager;
	}

	@Override
	public int getCount() {
		if(themeManager != null) {
			return themeManager.getCount();
		}
		return 0;
	}

	public Object getItem(int position) {
		if(themeManager != null) {
			return themeManager.getTheme(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {  
			convertView = inflater.inflate(R.layout.theme_list_adapter_item, parent, false);
			MVMyImageView img_main = (MVMyImageView) convertView.findViewById(R.id.img_main);
			MVMyImageView lockIcon = (MVMyImageView) convertView.findViewById(R.id.img_lock);
			img_main.setName("ThemeListVidewAdapter");
			TextView name = (TextView) convertView.findViewById(R.id.txt_name);
			FrameLayout ly_img_main = (FrameLayout) convertView.findViewById(R.id.ly_img_main);
			FrameLayout adchoicesLayout = (FrameLayout) convertView.findViewById(R.id.adchoicesLayout);
			TextView button = (TextView) convertView.findViewById(R.id.btn_view);
			View img_ad = (View) convertView.findViewById(R.id.img_ad);
			View btn_view_bg = (View) convertView.findViewById(R.id.btn_view_bg);

			holder = new ViewHolder();
			holder.image = img_main;
			holder.container = ly_img_main;
			holder.name = name;
			holder.button = button;
			holder.adChoices = adchoicesLayout;
			holder.lockIcon = lockIcon;
			holder.adImage = img_ad;
			holder.buttonBackground = btn_view_bg;
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A reused view whose tag holds no ViewHolder makes getView return null.
		if(holder == null) {
			return null;
		}

		if (themeManager != null) {
			// Rows are reused, so the previous theme's bitmap is recycled before the new one is
			// loaded.
			holder.recycle();
			convertView.setVisibility(View.VISIBLE);
			holder.button.setVisibility(View.GONE);
			holder.adChoices.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
			Theme theme = (Theme) getItem(position);
			Bitmap bitmap = theme.loadBitmap(context);
			if(bitmap != null && !bitmap.isRecycled()) {
				holder.image.setImageBitmap(bitmap);
			}
			String label = null;
			if(theme.nameResId != 0) {
				label = context.getString(theme.nameResId);
			}
			if(label != null) {
				holder.name.setText(label);
			}
			// The lock icon shows when isEnabled() returns true and is hidden otherwise.
			if(theme.isEnabled()) {
				holder.lockIcon.setVisibility(View.VISIBLE);
			} else {
				holder.lockIcon.setVisibility(View.GONE);
			}
			// Drawing the selected row also points selectedText and selectedBackground at it,
			// since a reused view may now hold that position.
			if(position == selectedIndex) {
				holder.name.setTextColor(context.getResources().getColor(R.color.white));
				holder.name.setBackgroundColor(context
						.getResources().getColor(R.color.theme_assistant_color));
				this.selectedText = holder.name;
				this.selectedBackground = holder.container;
			} else {
				holder.name.setTextColor(context.getResources().getColor(R.color.theme_main_color));
				holder.name.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		while (viewCache.values().remove(convertView));
		// The loop above drops every entry mapped to this view first. Example: a view drawn for
		// position 0 and then reused for position 7 loses key 0, so setSelected(0) no longer
		// restyles the row now showing 7.
		viewCache.put(position, convertView);
		return convertView;
	}

	private static class ViewHolder {
		public View container;
		public TextView name;
		public MVMyImageView image;
		public TextView button;
		public MVMyImageView lockIcon;
		public ViewGroup adChoices;
		public View buttonBackground;
		public View adImage;

		public void recycle() {
			recycleImage(this.image);
		}

		/**
		 * Clears the view's image before recycling the bitmap so the view stops drawing it. The
		 * drawable is cast to BitmapDrawable and detached with setCallback(null).
		 */
		private void recycleImage(MVMyImageView imageView) {
			Drawable d;
			Bitmap b;
			if(imageView != null) {
				d = imageView.getDrawable();
				imageView.setImageBitmap(null);
				if (d != null) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
					bitmapDrawable.setCallback(null);
					b = bitmapDrawable.getBitmap();
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
	}
}
