/*
 * Theme picker panel that inflates video_effect_view into itself and fills a horizontal list from
 * ThemeEffectList through a ThemeEffectAdapter. Tapping an item calls the listener's onItemChosen
 * and then highlights the item through the adapter. The OK button calls onConfirm and the store
 * view calls onStoreOpen. The listener is set after construction with setThemeViewListener, and
 * until then clicks have no effect.
 */
package com.dorvaTro.videoeditor.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.nordavia.lib.resource.widget.DMWBHorizontalListView;
import org.bridazo.musicvideo.slideshowtemp.R$id;
import org.bridazo.musicvideo.slideshowtemp.R$layout;

public class VideoThemeView extends FrameLayout
{
	public static abstract class ThemeViewListener
	{
		public abstract void onItemChosen(int index, ThemeEffect videoEffect);

		public abstract void onConfirm();
		
		public abstract void onStoreOpen();
	};

	/**
	 * Copy of effectList's entries handed to the adapter. Positions match in both lists, and
	 * selectItem relies on this when it reads effectList by the adapter position.
	 */
	private List<ThemeEffect> items = new ArrayList<ThemeEffect>();
	private ImageView okButton;
	protected ThemeEffectAdapter adapter;
	private ThemeEffectList effectList;
	private Context context;
	private DMWBHorizontalListView listView;
	
	
	private ThemeViewListener listener;
	

	public VideoThemeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init(context);

	}

	private void initViews()
	{
		DisplayUtils.getScreenHeight(context);

		int dp = DisplayUtils.dip2px(context, 130);

		listView = (DMWBHorizontalListView) findViewById(R$id.hrzFilter);
		effectList = new ThemeEffectList(context);
		okButton = (ImageView) findViewById(R$id.img_ok);

		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onConfirm();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				selectItem(position);
			}
		});
		
		findViewById(R$id.store_view).setVisibility(VISIBLE);
		
		findViewById(R$id.store_view).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onStoreOpen();
				}

				
			}
		});

		int count = effectList.size();

		for (int i = 0; i < count; i++)
		{
			items.add(effectList.getEffect(i));
		}

		adapter = new ThemeEffectAdapter(getContext(), items);
		listView.setAdapter(adapter);
		
		// An empty click listener makes the panel clickable, so taps on it are consumed and do not
		// reach views beneath.
		findViewById(R$id.FrameLayout1).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		});
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view before initViews, because initViews finds its
		// children by id within this view.
		View view = inflater.inflate(R$layout.video_effect_view, this, true);

		initViews();
	}

	/**
	 * Selection applies only when a listener is set; without one, neither the callback nor the
	 * highlight happens. An index out of range makes getEffect throw rather than return null.
	 */
	private void selectItem(int index)
	{
		ThemeEffect effect = effectList.getEffect(index);
		if (effect != null)
		{
			if (listener != null)
			{
				listener.onItemChosen(index, effect);
				adapter.setSelectedPosition(index);
			}
		}

	}

	public void setThemeViewListener(ThemeViewListener listener2)
	{
		this.listener = listener2;
	};


}
