/*
 * Supplies a grid of slideshow resource thumbnails taken from a SlideShowController, with one
 * extra trailing cell that shows an add icon. The list named items holds the selected resources
 * and is handed out by reference through getSelectList. toggleSelect, selectPosition, setOperator,
 * clearSelection and DeleteClickListener change that list, and getView reads it to show or hide
 * each cell's select overlay. Each cell's position is stored as a string tag, which toggleSelect
 * and the delete listener parse back into an index. Missing thumbnails and delete taps are not
 * handled here; they are passed to the ItemListener.
 */
package com.dorvaTro.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.slideshow.playback.SlideShowController;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.widget.MVMyImageView;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListAdapter extends BaseAdapter {

	private ItemListener itemListener;
	private Context context;
	private SlideShowController operator = null;

	/**
	 * Holds only the selected resources, not every resource; loadItems is the one method that
	 * fills it with the whole controller list.
	 */
	private List<InputRes> items = new ArrayList<InputRes>();
	/**
	 * Every cell view that getView inflates is kept here, so single-select toggling can hide the
	 * overlay on all of them, including recycled cells.
	 */
	private List<View> views = new ArrayList<View>();
	private DeleteClickListener clickListener = new DeleteClickListener();
	/**
	 * The add icon is decoded once and shared by every add cell; it is decoded again only if it
	 * has been recycled.
	 */
	private Bitmap addBitmap = null;

	private View selectedView = null;
	/**
	 * Resource index of the current single selection, or -1 when there is none; selectPosition
	 * compares against it so that reselecting the same index does nothing.
	 */
	private int selectedPosition = 0;
	private boolean multiSelect = false;
	boolean showDelete = true;
	
	public ImageListAdapter(Context context) {
		this.context = context;
	}

	public List<InputRes> getSelectList() {
		return items;
	}

	/**
	 * Returns null for the trailing add cell, whose position equals the resource count, and also
	 * when no operator is set; callers treat null as "no resource here".
	 */
	@Override
	public InputRes getItem(int position) {
		if (operator == null
				|| position >= operator.getResourceCount())
			return null;
		return operator.getResource(position);
	}

	/**
	 * Replaces the list with the operator's resources.
	 */
	public void loadItems() {
		if (items == null) {
			items = new ArrayList<InputRes>();
		}
		if (operator != null) {
			items.clear();
			items.addAll(operator.getResources());
		}
	}

	/**
	 * Tapping a selected resource always deselects it and clears the single-selection markers.
	 * Tapping an unselected one appends it in multi-select mode. In single mode it first hides
	 * every overlay in views and on selectedView, and then makes the tapped resource the only
	 * entry. The index comes from the view tag that getView set, not from position.
	 */
	public void toggleSelect(View view, int position) {
		// Taps on the add cell, and on any view that is not a FrameLayout root, are ignored.
		if (!(view instanceof FrameLayout)
				|| items == null || position == getCount() - 1)
			return;
		String tag = (String) view.getTag();
		int index = Integer.parseInt(tag);
		InputRes res = getItem(index);
		if (res == null) {
			return;
		}
		if (items.contains(res)) {
			items.remove(res);
			View selectView = view.findViewById(R.id.selectView);
			if (selectView != null) {
				selectView.setVisibility(View.GONE);
			}
			selectedPosition = -1;
			selectedView = null;
		} else {
			if (multiSelect) {
				items.add(res);
				View selectView = view.findViewById(R.id.selectView);
				if (selectView != null) {
					selectView.setVisibility(View.VISIBLE);
				}
				selectedPosition = index;
				selectedView = view;
			} else {
				if (views != null) {
					for (View item : views) {
						View selectView = item.findViewById(R.id.selectView);
						if (selectView.getVisibility() == View.VISIBLE) {
							selectView.setVisibility(View.GONE);
							item.invalidate();
						}
					}
				}
				if (selectedView != null) {
					View selectView = selectedView.findViewById(R.id.selectView);
					if (selectView != null) {
						selectView.setVisibility(View.GONE);
					}
					selectedView.invalidate();
				}
				selectedView = view;
				selectedPosition = index;
				View selectView = view.findViewById(R.id.selectView);
				if (selectView != null) {
					selectView.setVisibility(View.VISIBLE);
				}
				items.clear();
				items.add(res);
			}
		}
	}

	@Override
	public int getCount() {
		return operator != null ? operator.getResourceCount() + 1 : 1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_video_edit_image_list_item, parent, false);
			// Each row is a quarter of the screen width minus 40 px; for example, a 1080 px wide
			// screen gives (1080 - 40) / 4 = 260 px.
			convertView.getLayoutParams().height = (DisplayUtils
					.getScreenWidth(context) - 40) / 4;
			views.add(convertView);
		}
		// The tag is rewritten on every bind because a recycled view may now stand at another
		// position; toggleSelect parses it back.
		convertView.setTag("" + position);
		InputRes item = getItem(position);

		// After setOperator preselects resource 0, this recovers that cell's view so a later
		// single-select tap can clear its overlay.
		if (selectedView == null && position == 0 && item != null) {
			if (items.contains(item)) {
				selectedView = convertView;
				selectedPosition = 0;
			}
		}


		// 设置图片
		MVMyImageView imgView = (MVMyImageView) convertView
				.findViewById(R.id.imgView);
		imgView.setName("MVImageListAdapter");
		// 设置删除按钮行为
		ImageView delBtn = (ImageView) convertView
				.findViewById(R.id.delete_icon);
		ImageView resType = (ImageView) convertView.findViewById(R.id.resType);
		if (imgView == null || delBtn == null) {
			Log.e("MVImageListAdapter", "imgView==null || delBtn==null");
		} else if (position != getCount() - 1) {
			if(resType != null){
				resType.setVisibility(View.VISIBLE);
				resType.setSelected(false);
			}
			if (item != null && operator != null && operator.loader != null) {
				if(resType != null && item.type == 0){
					resType.setSelected(true);
				}

				// This tag uses the same format that ImageListView2 searches for with
				// findViewWithTag, so a bitmap loaded later can be placed on this view.
				imgView.setTag("MVImageListView" + item.id);
				// Type 2 resources are drawn as a solid fill of item.color and need no thumbnail.
				if(item.type == 2){
					imgView.setImageBitmap(null);
					imgView.setBackgroundColor(item.color);
				}else{
					Bitmap bmp = operator.loader.getCachedByPath(item
							.getIconPath2());
					if (bmp != null && !bmp.isRecycled()) {
						imgView.setImageBitmap(bmp);
					} else {

						// On a cache miss, the owner is asked to load the thumbnail. Until the
						// bitmap is set elsewhere, the cell keeps whatever image its recycled view
						// already held.
						if (itemListener != null) {
							itemListener.onItemNeeded(item);
						}
					}
				}
			} else {
				// Placeholder cells get a tag built from the view's hash and position rather than
				// from a resource id.
				imgView.setTag("MVImageListView" + imgView.hashCode() + position);
				imgView.setImageBitmap(null);
				imgView.setBackgroundColor(0xff000000);
			}


			imgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			imgView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			if (showDelete) {
				delBtn.setVisibility(View.VISIBLE);
				delBtn.setTag("" + position);
				delBtn.setOnClickListener(clickListener);
			} else {
				delBtn.setVisibility(View.INVISIBLE);
			}

		} else {
			imgView.setBackgroundColor(0x00000000);
			if(resType != null){
				resType.setVisibility(View.INVISIBLE);
			}
			imgView.setTag("MVImageListView" + imgView.hashCode() + position);
			// The add icon is decoded lazily from the asset add.png; if decoding fails, the cell
			// is shown with no image.
			if (addBitmap == null || addBitmap.isRecycled()) {
				try {
					InputStream is = context.getAssets().open("add.png");
					addBitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (addBitmap != null && !addBitmap.isRecycled()) {
				imgView.setImageBitmap(addBitmap);
			} else {
				imgView.setImageBitmap(null);
			}
			delBtn.setTag("65535");
			delBtn.setVisibility(View.INVISIBLE);

			// The add icon is inset 20 dp inside the cell; with 260 px rows and dip2px returning
			// 60 px, w = 200 px.
			int w = (DisplayUtils.getScreenWidth(context) - 40) / 4
					- DisplayUtils.dip2px(context, 20.0F);
			imgView.getLayoutParams().width = w;
			imgView.getLayoutParams().height = w;

		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.show_duration);
		if (textView == null) {
			Log.e("MVImageListAdapter", "textView==null");
		} else {
			if (item != null && position != getCount() - 1) {
				textView.setVisibility(View.VISIBLE);
				// Example: t = 83456 ms gives seconds 83, minute 1, seconds 23 and milSec 456 / 10
				// = 45, which displays as "01:23.45".
				long t = item.endTime - item.getStartTime();
				int seconds = (int) (t / 1000);
				int minute = seconds / 60;
				seconds %= 60;
				int milSec = (int) (t % 1000) / 10;

				String str = String.format("%02d:%02d.%02d", minute, seconds,
						milSec);
				textView.setText(str);
			} else {
				textView.setVisibility(View.INVISIBLE);
			}
		}
		View selectView = convertView.findViewById(R.id.selectView);
		if (selectView == null) {
			Log.e("MVImageListAdapter", "selectView==null");
			return convertView;
		}
		// The overlay follows the selection list on every bind. selectedView is adopted here only
		// when exactly one resource is selected.
		if (item != null && items != null && items.contains(item)) {
			selectView.setVisibility(View.VISIBLE);
			if (selectedView == null) {
				if (items == null || items.size() != 1) {
					return convertView;
				}
				selectedView = convertView;
			}
		} else {
			selectView.setVisibility(View.GONE);
		}

		return convertView;
	}

	
	/**
	 * Reads the cell index from the delete button's tag and drops that resource from the selection
	 * when the index is in range. It then reports the index to the ItemListener even when the
	 * index is out of range. The resource itself is not removed here.
	 */
	class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == null || operator == null) {
				return;
			}
			String tag = (String) v.getTag();
			int idx = Integer.parseInt(tag);
			if (idx >= 0 && idx < operator.getResourceCount()) {
				if (items != null) {
					InputRes res = operator.getResource(idx);
					if (items.contains(res)) {
						items.remove(res);
					}
				}
			}
				
			if(itemListener != null){
				itemListener.onItemDelete(idx);
			}
		}
	}

	public interface ItemListener {

		public void onItemNeeded(InputRes res);
		public void onItemDelete(int position);
		
	}

	/**
	 * Replaces the selection with the single resource at pos. Returns true only when that changed
	 * something, so the caller can skip a redraw. An out-of-range pos, a null operator, or pos
	 * equal to selectedPosition returns false. selectedView is left as it is.
	 */
	public boolean selectPosition(int pos) {
		if(operator != null && selectedPosition != pos){
			if(items == null){
				items = new ArrayList<InputRes>();
			}
			if(pos >= 0 && pos < operator.getResourceCount()){
				items.clear();
				selectedPosition = pos;
				items.add(operator.getResource(pos));
				return true;
			}
		}
		return false;
	}

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Switching controllers resets the selection to the first resource, or to empty with index -1
	 * when there are no resources.
	 */
	public void setOperator(SlideShowController operator) {
		this.operator = operator;
		items.clear();
		selectedView = null;
		selectedPosition = -1;
		if (this.operator != null && operator.getResourceCount() > 0) {
			items.add(operator.getResource(0));
			selectedPosition = 0;
		}
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Empties the selection but leaves selectedView and selectedPosition unchanged.
	 */
	public void clearSelection() {
		if (items == null) {
			items = new ArrayList<InputRes>();
		}
		items.clear();
	}
}
