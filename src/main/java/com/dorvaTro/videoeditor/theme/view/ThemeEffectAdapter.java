/*
 * List adapter that shows each ThemeEffect as a thumbnail with its name. The selected position has
 * white text on the theme assistant colour, and every other row has main-background text on white.
 * getView inflates or reuses a row, frees the old thumbnail bitmap, decodes the new one and
 * records the row in viewCache by position. setSelectedPosition uses that cache to restyle the old
 * and new labels in place without a full refresh. selectedLabel and selectedView, shared by both
 * methods, track the current highlight, and the row's ad-related views are always hidden.
 */
package com.dorvaTro.videoeditor.theme.view;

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
import org.bridazo.musicvideo.slideshowtemp.R$color;
import org.bridazo.musicvideo.slideshowtemp.R$id;
import org.bridazo.musicvideo.slideshowtemp.R$layout;

public class ThemeEffectAdapter extends BaseAdapter
{

	private List<ThemeItemHolder> holders = new ArrayList<ThemeEffectAdapter.ThemeItemHolder>();
	/**
	 * -1 means nothing is selected, and getView compares each position against this value.
	 */
	private int selectedPosition = -1;
	/**
	 * Name label of the row now highlighted, kept so the next selection can restore its default
	 * colours.
	 */
	TextView selectedLabel;
	View selectedView;

	private static class ThemeItemHolder
	{
		public MVMyImageView image;
		public View imageLayout;
		public TextView nameText;
		public TextView actionButton;
		public ViewGroup adChoicesLayout;
		public View adImage;
		public View actionBackground;

		/**
		 * Clears the image and recycles the bitmap it showed, so its memory is freed at once. The
		 * drawable callback is detached first, and an already recycled bitmap is skipped, so
		 * calling this twice does no harm.
		 */
		private void recycleImage(MVMyImageView view)
		{
			if (view != null)
			{
				Drawable oldDrawable = view.getDrawable();
				view.setImageBitmap(null);
				if (oldDrawable != null)
				{
					BitmapDrawable bd = (BitmapDrawable) oldDrawable;
					bd.setCallback(null);
					Bitmap b = bd.getBitmap();
					if (b != null && !b.isRecycled())
					{
						b.recycle();
					}
				}
			}
		}

		public void recycle()
		{
			recycleImage(image);
		}
	}

	private Context context;

	public ThemeEffectAdapter(Context c, List<ThemeEffect> items)
	{
		context = c;
		effects = items;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private List<ThemeEffect> effects;

	/**
	 * pos is stored even if its row is not cached, so getView highlights it when that row is next
	 * built. If the row is cached, the old label returns to default colours and the new one is
	 * highlighted at once.
	 */
	public void setSelectedPosition(int pos)
	{
		selectedPosition = pos;

		
		View v = viewCache.get(pos);
		if (v != null)
		{
			
			ThemeItemHolder holder = (ThemeItemHolder) v.getTag();
			TextView txtName = holder.nameText;
			View imgLayout = holder.imageLayout;
			// The old label is reset only when it differs from the new one, so reselecting the
			// same item does not flash it back to defaults.
			if (txtName != selectedLabel)
			{
				if (selectedLabel != null)
				{
					selectedLabel.setTextColor(context.getResources().getColor(R$color.color_main_background));
					selectedLabel.setBackgroundColor(context.getResources().getColor(R$color.white));
					selectedLabel.invalidate();
				}
			}

			if (txtName != selectedLabel)
			{
				selectedLabel = txtName;
			}

			if (imgLayout != selectedView)
			{
				selectedView = imgLayout;
			}

			if (selectedLabel != null)
			{
				selectedLabel.setTextColor(context.getResources().getColor(R$color.white));
				selectedLabel.setBackgroundColor(context.getResources().getColor(R$color.theme_assistant_color));
				selectedLabel.invalidate();
			}
		}
	}

	@Override
	public int getCount()
	{
		if (effects != null)
		{
			return effects.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		if (effects != null)
		{
			return effects.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	/**
	 * Position-to-row map that getView fills and setSelectedPosition reads.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ThemeItemHolder holder = null;
		
		if(convertView == null)
		{
			// attachToRoot false creates the XML layout params without adding the row to parent.
			// The height is then forced to MATCH_PARENT.
			convertView = LayoutInflater.from(context).inflate(R$layout.special_effect_adapter_item, parent, false);
			ViewGroup.LayoutParams params = convertView.getLayoutParams();

			if (params == null)
			{
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			convertView.setLayoutParams(params);

			MVMyImageView imageView = (MVMyImageView) convertView.findViewById(R$id.img_main);
			imageView.setName("MVSpecialEffectAdapter");
			TextView nameText = (TextView) convertView.findViewById(R$id.txt_name);
			FrameLayout imageLayout = (FrameLayout) convertView.findViewById(R$id.ly_img_main);
			FrameLayout adChoicesLayout = (FrameLayout) convertView.findViewById(R$id.adchoicesLayout);
			TextView actionButton = (TextView) convertView.findViewById(R$id.btn_view);
			View adImage = convertView.findViewById(R$id.img_ad);
			View actionBackground = (View) convertView.findViewById(R$id.btn_view_bg);
			
			holder = new ThemeItemHolder();
			holder.image = imageView;
			holder.imageLayout = imageLayout;
			holder.nameText = nameText;
			holder.actionButton = actionButton;
			holder.adChoicesLayout = adChoicesLayout;
			holder.adImage = adImage;
			holder.actionBackground = actionBackground;

			convertView.setTag(holder);
			holders.add(holder);
			
		}
		else
		{
			holder = (ThemeItemHolder) convertView.getTag();
		}


		if (holder == null)
		{
			return null;
		}

		if (effects != null)
		{
			// Recycles the bitmap from the row's previous use before loading another. A bitmap is
			// decoded on every getView call.
			holder.recycle();
			ThemeEffect effect = effects.get(position);

			holder.actionButton.setVisibility(View.GONE);
			holder.adChoicesLayout.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.VISIBLE);

			Bitmap image = effect.loadBitmap(context);
			if (image != null && !image.isRecycled())
			{
				holder.image.setImageBitmap(image);
			}

			String name = effect.name;
			holder.nameText.setText(name);

			// The selected row also becomes selectedLabel and selectedView, so a later
			// setSelectedPosition can reset it.
			if (position == selectedPosition)
			{
				
				holder.nameText.setTextColor(context.getResources().getColor(R$color.white));
				holder.nameText.setBackgroundColor(context.getResources().getColor(R$color.theme_assistant_color));
				selectedLabel = holder.nameText;
				selectedView = holder.imageLayout;
			}
			else
			{
				holder.nameText.setTextColor(context.getResources().getColor(R$color.color_main_background));
				holder.nameText.setBackgroundColor(context.getResources().getColor(R$color.white));
			}
			
		}
		
		viewCache.put(position, convertView);
		return convertView;
	}
}
