/*
 * Wraps a grid of slideshow thumbnails in a layout with a total-count label, a push button and a
 * three-state select button, and relays taps and touches to an
 * ImageListView.ImageListViewListener. setInputOperator passes the SlideShowController to the
 * grid's ImageListAdapter2 and updates the count. When the adapter reports a missing thumbnail,
 * the bitmap is taken from the controller loader's cache or requested asynchronously, then set on
 * whichever grid view carries the matching tag. A tap on a grid item sets itemClicked, so the next
 * setCurSelect call is skipped instead of scrolling and reselecting.
 */
package com.dorvaTro.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bitmap.loader.BitmapManager;
import app.bitmap.loader.ImageRequest;
import app.slideshow.playback.SlideShowController;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.List;

import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageListView2 extends LinearLayout{

	private GridView gridView;
	private ImageListAdapter2 adapter;
	private Context context;
	private TextView totalText;
	private SlideShowController operator = null;
	/**回调监听器**/
	private ImageListView.ImageListViewListener listener;
	
	/**
	 * True only in the select-all stage of the select button; multiSelect is true in both
	 * multi-select stages.
	 */
	private boolean multiSelectMode = false;
	private Button selectButton = null;
	private boolean multiSelect;
	/**
	 * Set by a grid tap and consumed by the next setCurSelect, which then returns without
	 * scrolling or changing the selection.
	 */
	private boolean itemClicked = false;
    
	public ImageListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_image_list2, this,true);
		gridView=(GridView)findViewById(R.id.gridView);
		totalText=(TextView)findViewById(R.id.total_text);
		View pushView=findViewById(R.id.push_view);
		pushView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onPushClick();
				}
			}
		});
		
		selectButton = (Button)findViewById(R.id.muti_sel);
		selectButton.setText(context.getText(R.string.muti_sel));

		// Cycles through three states. From unselected, multi-select turns on and the select-all
		// label appears. From selected without mode, everything is selected and the label switches
		// to single. From selected with mode, the view returns to single select with an empty
		// selection. Adapter updates and labels are posted to handler, so they run after the click
		// returns.
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == null){
					return;
				}
				
				if(v.isSelected()){
					if(multiSelectMode){
						multiSelectMode = false;
						multiSelect = false;
						v.setSelected(false);
						handler.post(new Runnable() {
							@Override
							public void run() {
								
								if(adapter != null){
									adapter.setMultiSelect(false);
									adapter.clearSelection();
									adapter.notifyDataSetChanged();
								}
								
								if(selectButton != null){
									selectButton.setText(ImageListView2.this.context.getText(R.string.muti_sel));
								}
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {

								multiSelectMode = true;
								multiSelect = true;
								if(adapter != null){
									adapter.setMultiSelect(true);
								    adapter.selectAll();
									adapter.notifyDataSetChanged();
								}
								
								if(selectButton != null){
									selectButton.setText(ImageListView2.this.context.getText(R.string.single_sel));
								}
							}
						});
					}
				}else{
					v.setSelected(true);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							multiSelectMode = false;
							multiSelect = true;
							if(adapter != null){
								adapter.setMultiSelect(true);
							}
							
							if(selectButton != null){
								selectButton.setText(ImageListView2.this.context.getText(R.string.sel_all));
							}
						}
					});
				}
			}
		});
		
		adapter = new ImageListAdapter2(context);
		adapter.setListener(new ImageListAdapter2.ItemLoadListener() {
			
			@Override
			public void onItemNeeded(final InputRes item) {
				if(item != null){
					// Loading is skipped once BitmapManager.released is set, or once the resource
					// is no longer in the controller.
					if(operator != null && operator.containsResource(item) && operator.loader != null && !BitmapManager.released){
						Bitmap bitmap = operator.loader.getCachedByPath(item.getIconPath2());
						if(bitmap == null || bitmap.isRecycled()){
							// The callback looks up its target by tag instead of holding a view,
							// so the bitmap lands on whichever cell is now tagged with this id, or
							// on none.
							operator.loader.requestLoad(context.getApplicationContext(), item, new ImageRequest.ImageLoadListener() {
								
								@Override
								public void onImageReady(Bitmap bmp, InputRes res, String path) {

									if(bmp != null && !bmp.isRecycled() && res != null && gridView != null){
										ImageView imgView = (ImageView)gridView.findViewWithTag("MVImageListView"+res.id);
										if(imgView != null){
											imgView.setImageBitmap(bmp);
										}
									}
								}
							});
						}else{
							if(gridView != null){
								ImageView imgView = (ImageView)gridView.findViewWithTag("MVImageListView"+item.id);
								if(imgView != null){
									imgView.setImageBitmap(bitmap);
								}
							}
						}
					}
				}
			}
		});
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// True when the tapped resource was already selected before toggleSelect ran.
				boolean clickedAnchor = false;
				
		        itemClicked = true;
				
				List<InputRes> selList = getSelectList();
				if(adapter != null){
					InputRes res = (InputRes)adapter.getItem(position);
					if(res != null && selList != null && selList.contains(res)){
						clickedAnchor = true; 
					}
					adapter.toggleSelect(view, position);
					adapter.notifyDataSetChanged();
				}
				
				if(listener != null){
					// In that case the reported position is the controller index of the last
					// resource still selected. With nothing left selected, or with no operator,
					// the tapped position is reported instead.
					if(clickedAnchor){
						List<InputRes> selList2 = getSelectList();
						if(selList2 != null && selList2.size()>0){
							InputRes res = selList2.get(selList2.size()-1);
							if(operator != null && res != null){
								int pos = operator.indexOfResource(res);
								listener.onItemSelected(pos);
							}else{
								listener.onItemSelected(position);
							}
						}else{
							listener.onItemSelected(position);
						}
					}else{
						listener.onItemSelected(position);
					}
				}				
			}
		});
	}
	
	/**
	 * Created in a field initializer, which runs before the constructor body calls initView, so
	 * the click handlers can post to it. It posts to the looper of the thread that built the view.
	 */
	Handler handler = new Handler();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener hears every ACTION_DOWN before child views handle it, whether or not a
		// child consumes the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onTouchDown();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public List<InputRes> getSelectList(){
		if(adapter != null){
			return adapter.getSelectList();
		}
		return null;
	}
	
	/**
	 * Scrolls the grid so pos is at the top and selects it there, unless a grid tap just happened.
	 */
	public void setCurSelect(int pos){
		if(itemClicked){
			itemClicked = false;
			return;
		}
		if(gridView != null){
			gridView.smoothScrollToPositionFromTop(pos, 0);
		}
		
		// Redraws only when selectPosition reports a change.
		if(adapter != null && adapter.selectPosition(pos)){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setExpandStatu(boolean expand){
		if(findViewById(R.id.push_imgview) == null){
			return;
		}
		
		if(expand){
			findViewById(R.id.push_imgview).setSelected(true);
		}else{
			findViewById(R.id.push_imgview).setSelected(false);
		}
	}
	
	public void setImageListViewListener(ImageListView.ImageListViewListener listener){
		this.listener = listener;
	}
	
	public void setInputOperator(SlideShowController operator){
		this.operator = operator;
		if(adapter != null){
			adapter.setOperator(operator);
			adapter.notifyDataSetChanged();
		}
		
		if(this.operator != null){
		    // Total_Cnt is a format string that is filled with the resource count.
		    String text = context.getString(R.string.Total_Cnt);
		    totalText.setText(String.format(text, this.operator.getResourceCount()));
		}
	}
}
