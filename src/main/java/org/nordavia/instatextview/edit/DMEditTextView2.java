/*
 * A full-screen text editing panel that inflates its layout and wires one text view to a font
 * list, a background grid with a transparency slider, three style sub-panels (shadow, color,
 * stroke) and a color gallery. A host calls showTextEditor with a TextDrawer, which loads it into
 * the text view, focuses it, opens the soft keyboard and syncs every panel to the drawer's state.
 * Keyboard height is taken as the drop below the first height seen in onSizeChanged, and the lower
 * panel area is sized to fill that space. The finish button first switches to the font list, and a
 * later press hands the drawer back to the attached DMInstaTextView. Visibility changes load or
 * free the icon bitmaps.
 */
package org.nordavia.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.nordavia.instatextview.R;
import org.nordavia.instatextview.textview.DMInstaTextView;
import org.nordavia.instatextview.textview.DM_BasicColorView;
import org.nordavia.instatextview.textview.DM_BasicShadowView;
import org.nordavia.instatextview.textview.DM_BasicStokeView;
import org.nordavia.instatextview.utils.DMSelectorImageView;
import org.nordavia.lib.color.ColorPalette;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.nordavia.lib.text.TextDrawer;
import org.nordavia.lib.view.listener.OnColorChangedListener;
import org.nordavia.lib.widget.colorgallery.DMColorGalleryView;

public class DMEditTextView2 extends FrameLayout{

    /**
     * Created on the constructing thread, so posted runnables run later on that thread's queue,
     * after onSizeChanged has returned.
     */
    private Handler handler = new Handler();
	
	private RelativeLayout bottomTypeface;
	private RelativeLayout bottomFinish;
	private DM_TextFixedView editText;
	private InputMethodManager inputMethodManager;
	private DMSelectorImageView typefaceIcon;
	
	private DMSelectorImageView finishIcon;
	private DMColorGalleryView colorGalleryView;
	private DM_BasicShadowView basicShadowView;
	private DM_BasicColorView basicColorView;
	private DM_BasicStokeView basicStrokeView;
	private DMSelectorImageView shadowIcon;
	private DMSelectorImageView colorIcon;
	private DMSelectorImageView strokeIcon;
    private ListView fontList;
    private RelativeLayout bgLayout;
    private SeekBar bgTransparencySeekBar;
    private FrameLayout textBasicLayout;
    private FrameLayout listLayout;
    private FrameLayout editLayout;
    
	private FontListAdapter fontAdapter;
	/**
	 * True while the soft keyboard is treated as open; hideKeyboard clears it, showTextEditor sets
	 * it, and onSizeChanged only resizes panels while it is true.
	 */
	private boolean inputActive = true;
	private DMInstaTextView instaTextView;
	/**
	 * The first height onSizeChanged reports, taken as the height with no keyboard; later heights
	 * are subtracted from it.
	 */
	private int initialHeight = 0;
	
	/**
	 * Set by the first finish press and never cleared here, so every later press goes to
	 * clearTextDrawer.
	 */
	private boolean finishRequested = false;

	/**
	 * Lets the first handled resize pass through without closing the editor.
	 */
	private boolean sizeInitialized = false;
	
	public DMEditTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public DMEditTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Inflated layout; initView must set it before the init methods, which look up their views
	 * through it.
	 */
	View rootView;
    public DMEditTextView2(Context context) {
    	super(context);
    	initView();
    }
    
	/**
	 * Reloads the three style icons from asset paths, using the same image for normal and pressed
	 * states; setVisibility(VISIBLE) calls it to restore images freed on INVISIBLE, and it does
	 * nothing while any icon is still null.
	 */
	public void refreshIconPaths()
	{
		if(shadowIcon==null||colorIcon==null||strokeIcon==null)
		{
			return;
		}
		shadowIcon.setImgPath("text/text_ui/text_basic_shadow.png");
		shadowIcon.setImgPressedPath("text/text_ui/text_basic_shadow.png");
		shadowIcon.loadImage();
		
		colorIcon.setImgPath("text/text_ui/text_basic_color.png");
		colorIcon.setImgPressedPath("text/text_ui/text_basic_color.png");
		colorIcon.loadImage();
		
		strokeIcon.setImgPath("text/text_ui/text_basic_stoke.png");
		strokeIcon.setImgPressedPath("text/text_ui/text_basic_stoke.png");
		strokeIcon.loadImage();
	}
	
	/**
	 * The image's drawable must be a BitmapDrawable or null, since any other type fails the cast.
	 */
	public void recycleImage(final ImageView img)
	{
		if(img!=null)
		{
			BitmapDrawable bitmapDrawable  = (BitmapDrawable)img.getDrawable();
			if(bitmapDrawable!=null)
			{
				img.setBackgroundResource(0);
		        bitmapDrawable.setCallback(null);
		        Bitmap bitmap=bitmapDrawable.getBitmap();
		        if(bitmap!=null&&!bitmap.isRecycled())
		        {
		        	bitmap.recycle();
		        }
		        // Clearing the bitmap after recycling keeps the view from drawing a recycled
		        // bitmap.
		        img.setImageBitmap(null);
			}
	        System.gc();
		}
	}
	
	private void initBgPanel()
	{
		bgLayout = (RelativeLayout)rootView.findViewById(R.id.bg_layout);
		GridView bgList = (GridView)rootView.findViewById(R.id.bg_list);
		bgTransparencySeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_bg_transparency);
		bgTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The slider is inverted against alpha: progress 0 gives alpha 255 (opaque),
				// progress 55 gives alpha 200.
				editText.setBgAlpha(255-progress);
				editText.invalidate();
			}
		});
		
		// The same adapter object is also the grid's item-click listener, and it is given
		// editText.
		BgListAdapter bgAdapter = new BgListAdapter(this.getContext(), editText);
		bgList.setAdapter(bgAdapter);
		bgList.setOnItemClickListener(bgAdapter);
		
	}
	
	/**
	 * Besides closing the keyboard, this deselects the finish icon and clears inputActive so
	 * onSizeChanged stops resizing.
	 */
	private void hideKeyboard()
	{
		finishIcon.setSelected(false);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		inputActive = false;
	}
	
	/**
	 * The color tab starts selected; each tab button selects itself and shows only its own
	 * sub-view, hiding the others as INVISIBLE so they keep their layout space.
	 */
	private void initBasicPanel()
	{
		textBasicLayout = (FrameLayout)rootView.findViewById(R.id.text_basic_layout);
			
		final LinearLayout basicShadowButton = (LinearLayout)this.rootView.findViewById(R.id.basic_shadow);
		final LinearLayout basicColorButton = (LinearLayout)this.rootView.findViewById(R.id.basic_color);
		final LinearLayout basicStrokeButton = (LinearLayout)this.rootView.findViewById(R.id.basic_stoke);
		basicShadowView = (DM_BasicShadowView)this.rootView.findViewById(R.id.basic_shadow_layout);
		basicColorView = (DM_BasicColorView)this.rootView.findViewById(R.id.basic_color_layout);
		basicStrokeView = (DM_BasicStokeView)this.rootView.findViewById(R.id.basic_stoke_layout);			
		basicShadowView.setFixedView(editText);
		shadowIcon = (DMSelectorImageView)this.rootView.findViewById(R.id.img_text_basic_shadow);
		colorIcon = (DMSelectorImageView)this.rootView.findViewById(R.id.img_text_basic_color);
		strokeIcon = (DMSelectorImageView)this.rootView.findViewById(R.id.img_text_basic_stoke);
		basicColorButton.setSelected(true);	
		basicColorView.setVisibility(View.VISIBLE);
		basicShadowButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basicColorButton.setSelected(false);	
				basicStrokeButton.setSelected(false);	
				basicShadowButton.setSelected(true);
				basicShadowView.setVisibility(View.VISIBLE);
				basicColorView.setVisibility(View.INVISIBLE);
				basicStrokeView.setVisibility(View.INVISIBLE);
			}
		});
		
		basicColorButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basicColorButton.setSelected(true);	
				basicStrokeButton.setSelected(false);	
				basicShadowButton.setSelected(false);
				basicShadowView.setVisibility(View.INVISIBLE);
				basicColorView.setVisibility(View.VISIBLE);
				basicStrokeView.setVisibility(View.INVISIBLE);
			}
		});
		
		basicStrokeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basicColorButton.setSelected(false);	
				basicStrokeButton.setSelected(true);	
				basicShadowButton.setSelected(false);
				basicShadowView.setVisibility(View.INVISIBLE);
				basicColorView.setVisibility(View.INVISIBLE);
				basicStrokeView.setVisibility(View.VISIBLE);
			}
		});
		basicShadowView.setFixedView(editText);
		// Each sub-panel is given editText so its controls act on the text being edited.
		basicColorView.setColorListener(editText);
		basicStrokeView.setFixedView(editText);
	}
	
	/**
	 * Updates the font list, seek bar and style panels from the current text.
	 */
	private void syncTextState()
	{
		// Uses fontAdapter and the seek bar, so it needs initFontList and initBgPanel to have run;
		// the seek bar mirrors the listener above, e.g. alpha 200 sets progress 55.
		fontAdapter.setSelectedTypeface(editText.getTextDrawer().getTypeface());
		bgTransparencySeekBar.setProgress(255-editText.getBgAlpha());
		basicShadowView.refreshShadowState();
		basicColorView.refreshColorState();
		basicStrokeView.refreshStrokeState();
	}
	
    private void initFontList()
    {

    	fontAdapter = new FontListAdapter(this.getContext());
    	fontAdapter.setTextFixedView(editText);
    	fontList.setAdapter(fontAdapter);
     
    }
    
	/**
	 * editText must be looked up before the init methods because they pass it to adapters and
	 * panels; rootView is inflated with no parent and gets its layout params when addView attaches
	 * it.
	 */
	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dm_text_edit_text_view2, null);
        editLayout = (FrameLayout)rootView.findViewById(R.id.edit_layout);
        listLayout = (FrameLayout)rootView.findViewById(R.id.list_layout);
        bottomTypeface = (RelativeLayout)rootView.findViewById(R.id.bottom_typeface);
        bottomFinish = (RelativeLayout)rootView.findViewById(R.id.bottom_finish);
        fontList = (ListView)rootView.findViewById(R.id.font_list);
        editText = (DM_TextFixedView)rootView.findViewById(R.id.editText1);
        
        typefaceIcon = (DMSelectorImageView)rootView.findViewById(R.id.image_typeface);
        
        finishIcon = (DMSelectorImageView)rootView.findViewById(R.id.image_finish);
        finishIcon.setImgPath("text/text_ui/insta_text_done.png");
        finishIcon.loadImage();
        finishIcon.setTouchFlag(false);
        
        colorGalleryView = (DMColorGalleryView)rootView.findViewById(R.id.color_gallery_view);
        colorGalleryView.setFocusable(true);
        colorGalleryView.initGallery(10, 30, 0, true);
        colorGalleryView.setPointTo(33);
        colorGalleryView.setListener(new OnColorChangedListener() {
        	
        	// the first callback only marks the listener ready and is not applied
        	private boolean ready = false;
			@Override
			public void onColorChanged(int color) {
				// A color is applied only when it equals a palette entry, and its index is stored
				// so showTextEditor can point the gallery back at it; while ready is false the
				// loop condition fails at once.
				int count = ColorPalette.colorCount;
				for(int i=0;i<count&&this.ready;i++)
				{
					if(color==ColorPalette.getColor(i))
					{
						editText.setTextColor(color);
						editText.getTextDrawer().setPaintColorIndex(i);
						break;
					}
				}
				if(!this.ready)
				{
					this.ready = true;
				}
			}
		});
        
        inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Switches the lower area to the font list, hides the other two panels and stops the
        // caret.
        bottomTypeface.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				textBasicLayout.setVisibility(View.INVISIBLE);
				bgLayout.setVisibility(View.INVISIBLE);
				fontList.setVisibility(View.VISIBLE);	
				typefaceIcon.setSelected(true);
				if(editText.isShowCaretFlag())
				{
					editText.setShowCaretFlag(false);
				}
			}
		});
        
        // Two-step finish: the first press only closes the keyboard and shows the font list via
        // the typeface button; later presses close the keyboard and hand the drawer back through
        // clearTextDrawer.
        bottomFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!finishRequested)
				{
					hideKeyboard();
					finishRequested = true;
					bottomTypeface.performClick();
				}
				else
				{
					hideKeyboard();
					clearTextDrawer(editText.getTextDrawer());
				}
			}
		});
        
        // Full-screen size until onSizeChanged replaces it with the measured size while the
        // keyboard is active.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(this.getContext()), DisplayUtils.getScreenHeight(this.getContext()));
        editLayout.setLayoutParams(params);
        
        initFontList();
        initBasicPanel();
        initBgPanel();
        
        this.addView(rootView);
	}

	public DMInstaTextView getInstaTextView() {
		return instaTextView;
	}

	public void setInstaTextView(DMInstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		// Example: first height 1920, keyboard opens and h becomes 1100, so keyboardHeight is 820
		// and listLayout gets 820 pixels; when h returns to 1920, keyboardHeight is 0 and a
		// visible, already initialized editor closes itself.
		if(initialHeight==0)
		{
			initialHeight = h;
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				// Only reacts while this view believes the keyboard is open and the input manager
				// reports an active input.
				if(inputMethodManager!=null&&inputActive&&inputMethodManager.isActive())
				{
		 			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
					editLayout.setLayoutParams(params);
					
					int keyboardHeight = (initialHeight-h);
					
					// keyboard closed while the editor is shown
					if(sizeInitialized&&getVisibility()==View.VISIBLE&&keyboardHeight==0)
					{
						refreshInstaTextView();
					}
					if(!sizeInitialized)
					{
						sizeInitialized = true;
					}
					
					params = new LinearLayout.LayoutParams(w,keyboardHeight);
					listLayout.setLayoutParams(params);
					
				}

			}
		});
		
	}
	
	/**
	 * Returning true consumes every touch that reaches this view, so it does not pass through to
	 * views beneath the editor.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * VISIBLE reloads icon images and INVISIBLE frees them; GONE does neither.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility==View.VISIBLE)
		{
			editText.onShown();
			refreshIconPaths();
			finishIcon.loadImage();
		}
		else if(visibility==View.INVISIBLE)
		{
			editText.onHidden();
			recycleImage(shadowIcon);
			recycleImage(colorIcon);
			recycleImage(strokeIcon);
			finishIcon.releaseImage();
		}
	}
	
	/**
	 * Closes the edit view and reports a cancel; does nothing when no DMInstaTextView is attached.
	 */
	public void refreshInstaTextView()
	{
		if(instaTextView!=null)
		{
			instaTextView.closeEditView();
			instaTextView.onEditCanceled();
		}
	}
	
	/**
	 * A null drawer leaves the editor unchanged.
	 */
	public void showTextEditor(TextDrawer drawer) {
		
		if(drawer!=null)
		{
			editText.setTextDrawer(drawer);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			// Resets the finish icon and inputActive before reopening the keyboard; inputActive is
			// then set true again so onSizeChanged tracks the new keyboard.
			hideKeyboard();
			inputMethodManager.showSoftInput(editText, 0);
			inputActive = true;
			
            syncTextState();
            
            if(!editText.isShowCaretFlag())
            {
            	editText.setShowCaretFlag(true);
            }
            
            if(editText!=null&&editText.getTextDrawer()!=null)
            {
            	int target = editText.getTextDrawer().getPaintColorIndex();
            	// A negative index leaves the gallery where it is.
            	if(target>=0)
            	{
            		colorGalleryView.setPointTo(target);
            	}
            }
            
	        invalidate();
		}

	}
	
	/**
	 * The drawer is detached from editText first, so the editor no longer draws it once it has
	 * been passed on.
	 */
	public void clearTextDrawer(TextDrawer drawer)
	{
		editText.setTextDrawer(null);
		// The drawer is handed to instaTextView only when one has been set.
		if(instaTextView!=null)
		{
			instaTextView.applyTextDrawer(drawer);
			instaTextView.closeEditView();
		}
	}
	
}
