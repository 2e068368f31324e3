/*
 * Horizontal scroller that holds one horizontal LinearLayout, padded 10dp at each end, with the
 * scroll bar hidden. Callers add items through getLinearLayout() and clear them with
 * removeAllViews().
 */
package com.dorvaTro.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class WHorizontalScrollView extends HorizontalScrollView
{

	public interface ItemClickListener
	{
	};

	
	
	
	private LinearLayout linearLayout;
	
	
	
	
	public WHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The inner layout is built here, so getLinearLayout() returns it from construction
		// onward.
		setupLayout(context);
	}
	
	
	private void setupLayout(Context context)
	{
		// linearLayout
		linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // 设置它的LayoutParams
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        
        // 设置一个margin px
        int margin = DisplayUtils.dipToPx(context, 10);
        linearLayout.setPadding(margin, 0, margin, 0);
        
        // 添加
        this.addView(linearLayout);
		
        setHorizontalScrollBarEnabled(false);
        
		
	}


	public LinearLayout getLinearLayout()
	{
		return linearLayout;
	};
	
	/**
	 * Clears only the inner layout's children. The inner layout stays attached, so later additions
	 * through getLinearLayout() still show.
	 */
	@Override
	public void removeAllViews()
	{
		if(linearLayout != null)
		{
			linearLayout.removeAllViews();
		}
	};
	
	
	public void setOnItemClickListener(ItemClickListener listener)
	{
		
	}
	
	
}
