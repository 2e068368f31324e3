/*
 * Shows an array of effects as items with an icon and a name, and highlights one selected
 * position. getView inflates a new item or reuses one through its ViewHolder, frees the old
 * bitmap, binds the icon and text, colours the name by selection, and records the view in
 * viewCache under its position. setSelectedPosition uses that cache to recolour the old and new
 * name views at once. The ad views in the item layout are always hidden.
 */
package org.cynefen.slideshow.res.filter.effect;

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

public class SpecialEffectAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * May be null. getCount then returns 0 and getView binds nothing.
	 */
	private MVSpecialEffectRes[] effects;
	
	/* 缓存列表项中的资源引用 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	
	/* 保存当前选中的文字控件 */
	TextView selectedNameView;
	
	/* 保存当前选中的列表 Item View */
	View selectedItemView;
	
	/* 当前选中项 */
	private int selectedPosition = -1;
	
	/* 缓存已创建的列表项 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	/**
	 * 设置选中项
	 */
	public void setSelectedPosition (int position) {
		// The position is stored first, so a later getView colours the item even when no cached
		// view exists for it yet.
		selectedPosition = position;
		
		/* 更新当前选中项显示 */
		View view = viewCache.get(position);
		if (view != null) {			
			ViewHolder holder = (ViewHolder) view.getTag();
			TextView nameView = holder.nameText;
			View imageLayout = holder.imageLayout;
			
			// The previous name view is reset to the unselected colours only when a different view
			// becomes selected. Reselecting the same view just applies the selected colours again.
			if (nameView != selectedNameView) {
				if (selectedNameView != null) {
					selectedNameView.setTextColor(context.getResources().getColor(R.color.color_main_background));
					selectedNameView.setBackgroundColor(context.getResources().getColor(R.color.white));
					
					selectedNameView.invalidate();
				}
				
				selectedNameView = nameView;
			}
			
			if (imageLayout != selectedItemView) {
				selectedItemView = imageLayout;
			}
			
			if (selectedNameView != null) {
				selectedNameView.setTextColor(context.getResources().getColor(R.color.white));
				selectedNameView.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
				
				selectedNameView.invalidate();
			}
		}
	}

	public SpecialEffectAdapter(Context context, MVSpecialEffectRes[] effects) {
		this.context = context;
		this.effects = effects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		if (effects != null)
			return effects.length;
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (effects != null) {
			// The index is not checked here, so a position outside the array throws
			// ArrayIndexOutOfBoundsException.
			return effects[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		MVSpecialEffectRes material = null;
		ViewHolder holder = null;
		
		// A layout is inflated only when no recycled view is passed in. Its holder is stored as
		// the view's tag and also appended to holders.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.special_effect_adapter_item, parent, false);
			
			MVMyImageView imageView = (MVMyImageView) convertView.findViewById(R.id.img_main);
			imageView.setName("MVSpecialEffectAdapter");
			TextView nameText = (TextView) convertView.findViewById(R.id.txt_name);
			FrameLayout flImageMain = (FrameLayout) convertView.findViewById(R.id.ly_img_main);
			
			// 获取广告布局组件
			FrameLayout adLayout = (FrameLayout) convertView.findViewById(R.id.adchoicesLayout);
			TextView adButton = (TextView) convertView
					.findViewById(R.id.btn_view);
			View adImage = convertView.findViewById(R.id.img_ad);
			View adButtonBg = convertView.findViewById(R.id.btn_view_bg);
			
			// 缓存视图组件，用于以后从缓存中获取
			holder = new ViewHolder();
			holder.imageView = imageView;
			holder.imageLayout = flImageMain;
			holder.nameText = nameText;
			holder.buttonText = adButton;
			holder.adLayout = adLayout;
			holder.adImage = adImage;
			holder.buttonBackground = adButtonBg;
			
			convertView.setTag(holder);
			
			holders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder == null) {
			return null;
		}
		
		if (effects != null) {
			// 首先回收已经使用的资源
			holder.recycle();
			material = effects[position];
			material.setContext(context);
			
			// 隐藏广告
			holder.buttonText.setVisibility(View.GONE);
			holder.adLayout.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.VISIBLE);
			
			// 本地图标资源存在，则显示
			Bitmap bitmap = material.getIconBitmap();
			
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.imageView.setImageBitmap(bitmap);
			}
			
			String text = material.getShowText();
			
			// Falls back to the material's name when the show text is null or empty.
			if (text == null || text.isEmpty()) {
				text = material.getName();
			}
			
			holder.nameText.setText(text);
			
			/* 选中项不同的背景色 */
			if (position == selectedPosition) {
				holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
				holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
				
				selectedNameView = holder.nameText;
				selectedItemView = holder.imageLayout;
			} else {
				holder.nameText.setTextColor(context.getResources().getColor(R.color.color_main_background));
				holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		
		while (viewCache.values().remove(convertView));
		// The loop before this line removes every entry that points to this view, so each view is
		// cached under only its latest position. For example, a view cached at 2 and reused for 9
		// loses key 2. A later setSelectedPosition(2) then finds no view and only stores the
		// position.
		viewCache.put(position, convertView);		
		return convertView;
	}
	
	/**
	 * 缓存列表项的视图组件
	 */
	private static class ViewHolder {
		public MVMyImageView imageView;
		public TextView nameText;
		public View imageLayout;
		public TextView buttonText;
		public ViewGroup adLayout;
		public View adImage;
		public View buttonBackground;

		private void recycleImage(MVMyImageView imageView) {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				// The image is cleared before its bitmap is recycled, so the view never draws a
				// recycled bitmap.
				imageView.setImageBitmap(null);

				if (drawable != null) {
					// Assumes a BitmapDrawable. Any other drawable type throws ClassCastException
					// here.
					BitmapDrawable bd = (BitmapDrawable) drawable;
					bd.setCallback(null);
					
					// 释放图片内存
					Bitmap bitmap = bd.getBitmap();

					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}

		public void recycle() {
			// 释放图片内存
			recycleImage(imageView);
		}
	}

}
