/*
 * Runs a slideshow image editor inside a FrameLayout: it inflates a layout holding an image list,
 * a square pan-and-zoom image view and a row of action buttons. The host passes in the shared list
 * of MVVideoImageRes items through setSrcList and receives callbacks through EditListener. The
 * buttons change that list directly (copying items, switching their enabled flag, setting
 * durations) and then tell the listener. Frame editing slides a toolbar in over the image and
 * records the baseline scale and offsets of the fitted image. It then stores each pan or zoom on
 * the current item as values relative to that baseline, with offsets divided by the screen width,
 * and resetImageMatrix turns stored values back into a view matrix. Most handlers return early
 * while the listener or the list is null, so both should be set before the user interacts.
 */
package org.cynefen.slideshow.widget.edit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.utils.ToastUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVBaseEditView extends FrameLayout {

	private LinearLayout toolBar; 
	private FrameLayout frameEditToolBar;

	/**
	 * Picks which keyframe is edited: when endRadio is checked, scaleY and translation are read
	 * and written; otherwise scaleX and origin are used.
	 */
	RadioButton startRadio, endRadio, allRadio;

	TextView msgView;

	ImageViewTouch imageTouchView;

	/**
	 * Held by reference as passed to setSrcList and null until then. The copy button inserts into
	 * it and the animation button changes the enabled flag of every item in it.
	 */
	private List<MVVideoImageRes> srcList = null;

	private Context context;

	/**
	 * True while the time panel is attached to base_edit_view; the time button reads it to decide
	 * between showing and removing the panel.
	 */
	private boolean timeEditShown = false;
	/**
	 * Starts true and is flipped only by the animation button. It is never read back from the
	 * items, so it can differ from a list whose flags were set elsewhere.
	 */
	private boolean animationEnabled = true;
	/**
	 * Set during slide-in once the margin reaches 5 px or less, and cleared on the last frame of
	 * hideToolBar.
	 */
	private boolean toolBarShown;

	private MVImageListView imageListView;
	private MVTimeEditView timeEditView;
	
	private MVImageListView.ImageListViewListener imageListListener;
	EditListener editListener;

	/**
	 * Screen width in pixels. It is the height of the square image view and the unit that stored
	 * offsets are divided by on both axes.
	 */
	int screenWidth = 0;
	MVVideoImageRes currentImage = null;

	/**
	 * Baseline captured in showToolBar after fit-to-screen. Stored scales are ratios against
	 * savedScale, and stored offsets are distances from savedTransX/Y.
	 */
	Matrix savedMatrix = null;
	float savedScale = 1F;
	float savedTransX = 0F;
	float savedTransY = 0F;

	/**
	 * Host callbacks: getBitmap supplies the frame to edit, getCurrentImage the item being
	 * previewed, and setDuration receives either the selection or the whole list.
	 */
	public interface EditListener {
		Bitmap getBitmap();

		void setDuration(List<MVVideoImageRes> select, float duration);

		MVVideoImageRes getCurrentImage();
		void playImage(MVVideoImageRes imageRes);

		void onCancel();
		void onConfirm();

		void onImagesChanged();
	}

	public MVBaseEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MVBaseEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_base_edit, this, true);

		imageListView = (MVImageListView) findViewById(R.id.imgListView);
		toolBar = (LinearLayout) this.findViewById(R.id.base_edit_toolBar);

		// stdHeight and imgListHeight subtract the 50 dp toolbar height from the screen height.
		int height = imageListView.getLayoutParams().height;
		int stdHeight = DisplayUtils.getScreenHeight(context);
		int imgListHeight = stdHeight- DisplayUtils.dip2px(context, 50); // 50 is toolbar's height


		frameEditToolBar = (FrameLayout) this
				.findViewById(R.id.base_frame_edit_toolBar);
		msgView = (TextView) this.findViewById(R.id.frame_edit_msgView);
		screenWidth = DisplayUtils.getScreenWidth(context);

		imageTouchView = findViewById(R.id.imgTouchView);
		// Makes the touch view square, as wide as the screen, so a single screenWidth divisor fits
		// both axes.
		imageTouchView.getLayoutParams().height = screenWidth;

		startRadio = (RadioButton) findViewById(R.id.radioButton_start);
		endRadio = (RadioButton) findViewById(R.id.radioButton_end);
		allRadio = (RadioButton) findViewById(R.id.radioButton_all);

		// Splits the width left after 50 dp into four slots. Example: 1080 px at density 3 gives
		// (1080 - 150) / 4 = 232, so play is 232 wide and the radio group is 699 wide, starting
		// 232 from the left.
		int itemWidth = (screenWidth-DisplayUtils.dip2px(context, 50)) / 4;
		View playView = this.findViewById(R.id.frame_edit_play);
		ViewGroup.LayoutParams params = playView.getLayoutParams();
		params.width = itemWidth;

       View frameLay =   findViewById(R.id.radio_group);
        LayoutParams lps = (LayoutParams) frameLay
                .getLayoutParams();
        if (lps != null) {
            lps.width = (itemWidth * 3 + 3);
            lps.leftMargin = itemWidth;
        }

		imageTouchView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {

			@Override
			public void onDoubleTap() {
				// The transform is read 300 ms after the double tap on the view's handler, not at
				// the moment of the tap.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						applyImageTransform();
					}
				}, 300);
			}
		});

		// Each change callback from the touch view writes the current pan and zoom straight into
		// the current item.
		imageTouchView.setOnChangedListener(new ImageViewTouch.b_2() {

			@Override
			public void a() {
				applyImageTransform();
			}
		});

		// An OnClickListener makes the toolbar clickable, so touches on it are consumed there and
		// do not reach views behind it. The touch listener returns false so normal handling still
		// runs.
		frameEditToolBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		frameEditToolBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// EditTime
		View timeViewBtn = this.findViewById(R.id.time_view);
		timeViewBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press while the panel is shown removes it and stops.
				if (timeEditView != null && timeEditShown) {
					timeEditShown = false;
					FrameLayout baseView = (FrameLayout) findViewById(R.id.base_edit_view);
					if (baseView.indexOfChild(timeEditView) >= 0) {
						baseView.removeView(timeEditView);
					}
					return;
				}

				// The panel and its listeners are built once, on the first press, and reused
				// afterwards.
				if (timeEditView == null) {
					timeEditView = new MVTimeEditView(MVBaseEditView.this.context);
					timeEditView
							.setTimeEditViewChangedListener(new MVTimeEditView.TimeEditChangeListener() {

								@Override
								public void onTimeEditChanged(boolean select,
                                                              float duration) {
									if (editListener == null || imageListView == null)
										return;

									List<MVVideoImageRes> selectLst = imageListView
											.getSelectList();
									// An empty selection shows a toast and applies nothing; a null
									// selection is only logged.
									if (selectLst != null) {
										if (selectLst.size() == 0) {
											ToastUtils.showToast(context,
													"MVBaseEditView please select on !!!",
													Toast.LENGTH_SHORT);
											return;
										}
									} else {
										Log.e("SlideShow",
												"MVBaseEditView imgListView.getSelectList is null!!!");
										return;
									}

									// When select is false, only the selected items get the
									// duration; when it is true, every item in srcList does.
									if (select == false)
										// just setting select obj
										editListener.setDuration(selectLst,
												duration);
									else
										// all setting
										editListener.setDuration(srcList,
												duration);

									// Refreshes the list so the new durations are displayed.
									imageListView.refreshAdapter();
								}
							});

					// Same pattern as the toolbar: the panel is made clickable so taps on it stay
					// inside it.
					timeEditView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					
					timeEditView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});

					View closeBtn = timeEditView
							.findViewById(R.id.close_btn);
					if (closeBtn != null) {
						closeBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (timeEditView != null) {
                                    timeEditShown = false;
                                    FrameLayout baseView = (FrameLayout) findViewById(R.id.base_edit_view);
                                    if (baseView.indexOfChild(timeEditView) >= 0) {
                                        baseView.removeView(timeEditView);
                                    }
                                }
                            }
                        });
					}
				}

				// Params are reused on later presses. The width is 90% of the screen, so 1080 px
				// gives 972.
				FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) timeEditView
						.getLayoutParams();
				if (lps == null)
					lps = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);

				lps.gravity = Gravity.CENTER;
				lps.width = (int) (DisplayUtils.getScreenWidth(context) * 1F * 0.9f);
				FrameLayout baseView = (FrameLayout) findViewById(R.id.base_edit_view);
				// Checking the child index keeps the panel from being added twice.
				if (baseView.indexOfChild(timeEditView) < 0)
					baseView.addView(timeEditView, lps);

				timeEditShown = true;
			}
		});

		// copy view
		View copyViewBdn = this.findViewById(R.id.copy_view);
		copyViewBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Copying first closes the time panel; timeEditShown is cleared at the end of the
				// handler.
				if (timeEditView != null) {
					FrameLayout baseView = (FrameLayout) findViewById(R.id.base_edit_view);
					if (baseView.indexOfChild(timeEditView) >= 0) {
						baseView.removeView(timeEditView);
					}
				}

				if (srcList != null && imageListView != null) {
					List<MVVideoImageRes> select = imageListView
							.getSelectList();
					if (select != null && select.size() > 0) {
						// copy
						if (select.size() == 1) {
							MVVideoImageRes old = select.get(0);
							int index = srcList.indexOf(old);
							MVVideoImageRes copyObj = old.copy();
							srcList.add(index, copyObj);
						} else {
							for (MVVideoImageRes obj : select) {
								if (obj == null)
									continue;

								MVVideoImageRes copyObj = obj.copy();
								srcList.add(copyObj);
							}
						}
					}
				}

				// The listener is told about changes even when nothing was copied.
				EditListener listener = editListener;
				if (listener != null)
					listener.onImagesChanged();

				timeEditShown = false;
			}
		});

		// editTouch
		View frameViewBdn = this.findViewById(R.id.frame_view);
		frameViewBdn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the toolbar only while it is INVISIBLE; hideToolBar puts it back into that
				// state when it finishes.
				if (frameEditToolBar != null
						&& frameEditToolBar.getVisibility() == View.INVISIBLE)
					showToolBar();
			}
		});

		View playViewBdn = this.findViewById(R.id.frame_edit_play);
		playViewBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The touch view is hidden before playback starts.
				if (imageTouchView != null) {
					imageTouchView.setVisibility(View.INVISIBLE);
					imageTouchView.requestLayout();
				}

				if (editListener != null) {

					currentImage = editListener.getCurrentImage();

					MVVideoImageRes selImage = null;
					// Only when the host reports no current image is the last selected item used
					// instead. playImage can still receive null if there is neither.
					if (currentImage == null && imageListView != null) {
						List<MVVideoImageRes> select = imageListView.getSelectList();
						if (select != null && select.size() > 0) {
							selImage = select.get(select.size()-1);
						}
					}

					if (currentImage != null) {
						if (selImage != null) {
							if (currentImage != selImage) {
								int index = srcList.indexOf(currentImage);
								imageListView.setCurSelect(index);
							}
						}

					} else {  // change selected image
						currentImage = selImage;
					}

					editListener.playImage(currentImage);
				}
			}
		});

		// animationView
		View animationViewBdn = this.findViewById(R.id.animation_view);
		animationViewBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeEditView != null) {
					FrameLayout baseView = (FrameLayout) findViewById(R.id.base_edit_view);
					if (baseView.indexOfChild(timeEditView) >= 0) {
						baseView.removeView(timeEditView);
					}
				}

				timeEditShown = false;
				// With an empty or null list the handler stops here, after the time panel is
				// already closed.
				if (srcList == null || srcList.size() <= 0)
					return;

				// Toggles the flag and pushes it to every item. The selected state of
				// animation_imgView marks the off state, and a toast reports the change.
				if (animationEnabled == true) {
					animationEnabled = false;
					findViewById(R.id.animation_imgView).setSelected(true);
					ToastUtils
							.showToast(context, "动态效果 关闭 !!!", Toast.LENGTH_SHORT);
					for (MVVideoImageRes obj : srcList) {
						obj.setEnabled(false);
					}

				} else {
					animationEnabled = true;
					findViewById(R.id.animation_imgView).setSelected(false);
					ToastUtils
							.showToast(context, "动态效果 打开 !!!", Toast.LENGTH_SHORT);
					for (MVVideoImageRes obj : srcList) {
						obj.setEnabled(true);
					}
				}
			}
		});

		// cancelView
		View cancelViewBdn = this.findViewById(R.id.edit_view_cancel);
		cancelViewBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and confirm are forwarded to the listener with no local changes.
				if (editListener != null)
					editListener.onCancel();
			}
		});

		// confirmView
		View confirmViewBdn = this.findViewById(R.id.edit_view_confirm);
		confirmViewBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editListener != null)
					editListener.onConfirm();
			}
		});

		// Back Btn
		View backBdn = findViewById(R.id.frame_edit_back);
		backBdn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only slides the toolbar out; stored values are left as they are.
				hideToolBar();
			}
		});

		// Any change to a radio's checked state reloads the stored values for the keyframe that is
		// now active.
		startRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                resetImageMatrix();
            }
		});

		endRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                resetImageMatrix();
            }
		});

		allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                resetImageMatrix();
            }
		});
	}

	/**
	 * Inverse of resetImageMatrix. Example: savedScale 1.2 and current scale 2.4 give scaled 2.0;
	 * transX 300 minus savedTransX 84 gives 216, and 216 / 1080 gives 0.2.
	 */
	private void applyImageTransform() {

		if (imageTouchView == null) {
			return;
		}

		// Nothing is stored while no item is current.
		if (currentImage != null) {

			// scale
			float scale = imageTouchView.getScale();
			float scaled = scale / savedScale;

			// The int cast drops the fraction of the pixel offset before it is normalized.
			int transX = (int) (imageTouchView.getTransX() - savedTransX);
			int transY = (int) (imageTouchView.getTransY() - savedTransY);

			float originX = 1F * transX / (screenWidth * 1F);
			float originY = 1F * transY / (screenWidth * 1F);

			if (endRadio.isChecked()) {
				currentImage.setScaleY(scaled);
				currentImage.setTranslation(new PointF(originX, originY));
			} else {
				currentImage.setScaleX(scaled);
				currentImage.setOrigin(new PointF(originX, originY));
			}

			// With allRadio checked, scaleY and translation are also written after scaleX and
			// origin, so both keyframes get the same values.
			if (allRadio.isChecked()) {
				currentImage.setScaleY(scaled);
				currentImage.setTranslation(new PointF(originX, originY));
			}
		}
	}

	/**
	 * Order matters here: resolve the current item, require a bitmap that is not recycled, fit and
	 * snapshot the baseline, load the stored values, then animate.
	 */
	private void showToolBar() {

		if (editListener == null) {
            return;
        }

		Bitmap bitmap = editListener.getBitmap();
		currentImage = editListener.getCurrentImage();

		MVVideoImageRes selImage = null;
		if (editListener != null && imageListView != null) {
			List<MVVideoImageRes> select = imageListView.getSelectList();
			if (select != null && select.size() > 0) {
				selImage = select.get(select.size()-1);
			}
		}

		// If the host's current item differs from the last selected one, the list selection moves
		// to the current item's index.
		if (currentImage != null) {
			if (selImage != null) {
				if (currentImage != selImage) {
					int index = srcList.indexOf(currentImage);
					imageListView.setCurSelect(index);
				}
			}

		} else {
			currentImage = selImage;  // change selected image
		}

		if (currentImage == null) {
			return;
		}

		if (bitmap == null) {
			return;
		}

		if (bitmap.isRecycled() == true) {
			return;
		}

		if (frameEditToolBar == null) {
            return;
        }

		if (imageTouchView == null) {
            return;
        }

		// 初始化按钮
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameEditToolBar
				.getLayoutParams();
		// New params are built only when the toolbar has none; they start one screen width to the
		// left margin.
		if (params == null) {
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.height = DisplayUtils.dip2px(context, 50);
			params.gravity = Gravity.LEFT;
			params.leftMargin = screenWidth;
			frameEditToolBar.setLayoutParams(params);
		}

		// The slide-in starts fully off-screen, with the left margin equal to the screen width.
		int stdWidth = DisplayUtils.getScreenWidth(context);
		params.width = stdWidth;
		params.leftMargin = stdWidth;

		frameEditToolBar.setVisibility(View.VISIBLE);

		if (bitmap != null && bitmap.isRecycled() == false)
			imageTouchView.setImageBitmap(bitmap);

		// The view starts almost transparent and fades in with the slide.
		imageTouchView.setAlpha(0.01F);
		imageTouchView.setVisibility(View.VISIBLE);

		if (bitmap != null && bitmap.isRecycled() == false) {
            imageTouchView.E();
        }

		imageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imageTouchView.setScaleEnabled(true);
		imageTouchView.setScrollEnabled(true);

		// The snapshot must come before resetImageMatrix, which does nothing while savedMatrix is
		// null and builds on these baseline values.
		savedMatrix = new Matrix(imageTouchView.getImageViewMatrix());
		savedScale = imageTouchView.getScale();
		savedTransX = imageTouchView.getTransX();
		savedTransY = imageTouchView.getTransY();
		resetImageMatrix();

		// Runs for 500 ms from the screen width down to 0. Alpha is (width - margin) / width, so a
		// margin of 540 out of 1080 gives 0.5.
		ValueAnimator anim = ValueAnimator.ofInt(stdWidth, 0);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				if (frameEditToolBar == null || imageTouchView == null)
					return;

				int leftMargin = (Integer) valueAnimator.getAnimatedValue();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameEditToolBar
						.getLayoutParams();

				params.leftMargin = leftMargin;
				frameEditToolBar.requestLayout();

				if (leftMargin <= 5)
					toolBarShown = true;

				float alpha = (screenWidth - leftMargin) * 1F
						/ (screenWidth * 1F);
				imageTouchView.setAlpha(alpha);
			}
		});

		anim.setDuration(500);
		anim.start();
	}

	/**
	 * Reverses showToolBar: the margin goes from 0 to the screen width while alpha fades from 1 to
	 * 0.
	 */
	private void hideToolBar() {

		if (frameEditToolBar == null) {
			return;
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameEditToolBar
				.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.height = DisplayUtils.dip2px(context, 50);
			params.gravity = Gravity.LEFT;
			params.leftMargin = 0;
			frameEditToolBar.setLayoutParams(params);
		}

		// Stored in a final local so the animator callback can compare the last frame against it.
		final int marginMax = screenWidth;
		frameEditToolBar.setVisibility(View.VISIBLE);
		ValueAnimator anim = ValueAnimator.ofInt(0, marginMax);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				if (frameEditToolBar == null || imageTouchView == null)
					return;

				int leftMargin = (Integer) valueAnimator.getAnimatedValue();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameEditToolBar
						.getLayoutParams();

				params.leftMargin = leftMargin;
				frameEditToolBar.requestLayout();

				float alpha = (screenWidth - leftMargin) * 1F
						/ (screenWidth * 1F);
				imageTouchView.setAlpha(alpha);

				// On the last frame, the toolbar becomes INVISIBLE again (which lets the frame
				// button reopen it), and the bitmap is cleared from the touch view, which is set
				// to GONE.
				if (leftMargin >= marginMax) {
					toolBarShown = false;
					frameEditToolBar.setVisibility(View.INVISIBLE);
					imageTouchView.setImageBitmap(null);
					imageTouchView.setVisibility(View.GONE);
				}
			}
		});

		anim.setDuration(500);
		anim.start();
	}

	public MVImageListView getImgListView() {
		return imageListView;
	}

	/**
	 * When the list is already set, this also moves the list selection to the listener's current
	 * item. Calling setSrcList first allows that sync.
	 */
	public void setBaseEditViewChangedListener(EditListener listener) {

		this.editListener = listener;
		if (editListener != null) {
			currentImage = editListener.getCurrentImage();

			if (currentImage != null && imageListView != null
					&& srcList != null) {
				int index = srcList.indexOf(currentImage);
				imageListView.setCurSelect(index);
			}
		}
	}

	/**
	 * Replaces the current item, and refreshes the bitmap only while the touch view is visible.
	 * The baseline and matrix are not recomputed.
	 */
	public void setCurSel(MVVideoImageRes imageRes) {
		this.currentImage = imageRes;

		if (imageTouchView.getVisibility() == View.VISIBLE) {
			if (editListener != null) {
				Bitmap bitmap = editListener.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					imageTouchView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Kept and also forwarded to the image list.
	 */
	public void setImageListViewListener(MVImageListView.ImageListViewListener listener) {
		this.imageListListener = listener;
		if (imageListView != null) {
			imageListView.setImageListViewListener(listener);
		}
	}

	public void setSrcList(List<MVVideoImageRes> lst) {
		this.srcList = lst;
		if (imageListView != null) {
			imageListView.setSrcList(lst);
		}
	}

	/**
	 * Turns stored values back into view state. Example: savedScale 1.2 and scaleX 2.0 give 2.4;
	 * origin.x 0.2 times 1080 plus 84 gives 300.
	 */
	private void resetImageMatrix() {

		if (imageTouchView == null) {
			return;
		}

		if (currentImage == null) {
			return ;
		}

		if (savedMatrix == null) {
			return ;
		}

		// scaleX/Y
		float scaleX = currentImage.getScaleX();
		float scaleY = currentImage.getScaleY();

		// pos
		PointF start = currentImage.getOrigin();
		PointF end = currentImage.getTranslation();

		float scale = savedScale * scaleX;
		float transX = start.x * screenWidth + savedTransX;
		float transY = start.y * screenWidth + savedTransY;

		// With endRadio checked, the end keyframe's scaleY and translation replace the start
		// values.
		if (endRadio.isChecked()) {
			scale = savedScale * scaleY;
			transX =  end.x * screenWidth + savedTransX;
			transY = end.y * screenWidth + savedTransY;
		}

		// After E() and fit-to-screen, the fresh matrix is shifted by the gap between the target
		// and current offsets, then L is called with the target scale and 200f.
		imageTouchView.E();
		imageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		Matrix imgMatrix = new Matrix(imageTouchView.getImageViewMatrix());
		imgMatrix.postTranslate(transX - imageTouchView.getTransX(), transY - imageTouchView.getTransY());

		imageTouchView.setImageMatrix(imgMatrix);
		imageTouchView.L(scale, 200f);
	}

	/**
	 * Created before initView runs and bound to the looper of the constructing thread; it is used
	 * only for the double-tap delay.
	 */
	private Handler handler = new Handler();
}
