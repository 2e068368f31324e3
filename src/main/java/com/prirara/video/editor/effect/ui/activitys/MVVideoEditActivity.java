/*
 * Builds a slideshow preview from the videos and images passed in the launching intent and lets
 * the user layer stickers, text, GIFs, special effects and particle tracks over it before handing
 * everything to a share screen for rendering. initViews wires the preview view, its sticker
 * controller and the text editor to one shared EffectManager2. initListeners, which needs the
 * videoView found there, turns the media list into InputRes entries inside a SlideShowController,
 * binds that controller to the view, starts playback and builds the op bar, which also starts the
 * GIF category loader. An export runs from startExport, which fills convertParam and posts a
 * message to ActivityHandler; startShareActivity then copies stickers, GIFs, effects and tracks
 * into it and starts the share screen for result 258. Shared flags (exporting, needsReload,
 * skipStickers) and the pendingStickers list tie these steps together across that round trip.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.magic.MagicEffectManager;
import app.slideshow.playback.SlideShowController;
import app.slideshow.playback.StickerController;
import app.editor.storage.util.StorageUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirara.video.editor.effect.R;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.download.GifDownloadService;
import com.prirara.video.editor.effect.effectnew.ui.ExitConfirmDialog;
import com.prirara.video.editor.effect.info.DownloadInfo;
import com.prirara.video.editor.effect.info.StickerHolder;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.BannerAdManager;
import com.prirara.video.editor.effect.utils.MediaFileUtils;
import com.prirara.video.editor.effect.utils.SoftKeyboardResizer;
import com.prirara.video.editor.effect.utils.ToastUtils;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVVideoMainOpBar2;
import com.dorvaTro.slideshow.db.MVGifSQLiteDBHelper;
import com.dorvaTro.slideshow.res.gif.DatabaseCursorLoader;
import com.dorvaTro.slideshow.res.gif.DownloadDialog;
import com.dorvaTro.slideshow.res.gif.item.GifCategory;
import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.slideshow.res.sticker.StickerImageRes;
import com.dorvaTro.slideshow.res.sticker.StickerRes;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.nordavia.instatextview.textview.DMInstaTextView3;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.nordavia.lib.media.DMMediaItemRes;
import org.nordavia.lib.service.DMImageMediaItem;
import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.sticker.listener.ImageSelectListener;
import org.nordavia.lib.sticker.output.ImageItem;
import org.nordavia.lib.text.sticker.core.TextHandle;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import org.cynefen.slideshow.effect.model.EffectItem;
import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.res.trans.TransResRepository;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cynefen.slideshow.ui.activity.TempDirHelper;

/**
 * Other modules open this screen by this ARouter path and must put the media list under
 * "video_and_image", otherwise initListeners finishes the activity.
 */
@Route(path = "/app/photo_main_activity")
public class MVVideoEditActivity extends MVBaseActivity
		implements
		DMInstaTextView3.FinishAddTextCallback, ImageSelectListener, StickerController.StickerListener {

	private final static String TAG = "VideoMainActivity";
	/**
	 * Created in buildInputResList from the intent's media, recreated empty in onResume if it was
	 * released, and set to null in onDestroy after release().
	 */
	private SlideShowController slideShowController = null;

	/**
	 * The EffectManager2 singleton, also handed to the sticker controller and the preview view;
	 * every sticker, text or GIF is an EffectItem in it, keyed by its handle id.
	 */
	private EffectManager2 stickerManager;
	private StickerController stickerController;

	/**
	 * Built in startExport and completed in startShareActivity before being parcelled to the share
	 * screen; it is rebuilt on each export unless skipStickers is true and one already exists.
	 */
	private VideoConvertParam convertParam;

	private VideoImageShowView videoView;
	private MVVideoMainOpBar2 mainOpBar;
	/**
	 * Holds full-screen tool panels stacked in order; removeTopOverlay pops the last child here
	 * before looking at overlayContainer.
	 */
	private FrameLayout toolContainer;
	private DMInstaTextView3 textEditView;
	/**
	 * Holds the main op bar; removeTopOverlay only pops from it when it has more than one child,
	 * so its bottom child is left in place.
	 */
	private RelativeLayout overlayContainer;

	/**
	 * Read from the "MEDIA_TYP" extra (0 when absent) and passed on to the op bar.
	 */
	private int mediaType;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set by startShareActivity and consumed once by onResume, so the controller is rebound only
	 * after returning from the share screen.
	 */
	boolean needsReload;

	private List<DMImageMediaItem> mediaItems;
	private ImageView playButton;
	private FrameLayout adContainer;
	private boolean adLoaded;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 258 is the request code used in startShareActivity; clearing exporting lets the guard
		// there accept another export, and result 305 closes this screen through finishNOAd.
		if (requestCode == 258) {
			exporting = false;
			if (resultCode == 305) {
				finishNOAd();
			}
		}

		// For 513 a returned file becomes a sticker, but the op bar's sticker list is refreshed
		// even when the user cancelled or no data came back.
		if (requestCode == 513) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					handleImportResult(data);
				}
			}
			if (mainOpBar != null) {
				mainOpBar.refreshStickerList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open tool panel or overlay is closed first; the exit dialog only appears when nothing
		// was left to close, and cancelling it keeps the user here.
		if (removeTopOverlay()) {
			return;
		}
		ExitConfirmDialog extConfirmDialog = new ExitConfirmDialog(this);
		extConfirmDialog.setListener(new ExitConfirmDialog.DialogActionListener() {
			@Override
			public void onConfirm() {
				finish();
			}

			@Override
			public void cancel() {
			}
		});
		extConfirmDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout resource id is passed as a raw number to the base class setup.
		setUpScreen(2131493116, savedInstanceState);
		adContainer = findViewById(R.id.ad_container);
		showBannerViewAd();

		MVApplication app = (MVApplication) getApplication();
		// Tracks left in the TrackFilterManager singleton would be picked up by startShareActivity
		// through getValidTracks, so they are cleared at the start of each session.
		TrackFilterManager trackFilterManager = TrackFilterManager.getInstance();
		if (trackFilterManager != null) {
			trackFilterManager.clearTracks();
		}
		// Needed for the two @Subscribe methods, downloadGif and upDataDownloadGifProgress;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops EventBus from delivering download events while the views and
		// controller are being released.
		EventBus.getDefault()
				.unregister(this);
		if (null != videoView) {
			videoView.release();
		}
		if (slideShowController != null) {
			slideShowController.release();
			slideShowController = null;
		}
		clearTempFiles();
		if (mainOpBar != null) {
			mainOpBar.release();
		}
		// gifGroups is static, so without this the categories from the loader would outlive the
		// activity.
		if (gifGroups != null && !gifGroups.isEmpty()) {
			gifGroups.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needsReload is true only after startShareActivity ran, so this block handles the return
		// from the share screen.
		if (needsReload) {
			needsReload = false;
			if (slideShowController == null) {
				slideShowController = new SlideShowController();
			}
			// When the controller has no resources, for example a fresh one created just above, no
			// rebind is posted; otherwise the rebind runs 50 ms later through handler.
			if (slideShowController.getResourceCount() > 0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (videoView != null) {
							bindInputOperator();
						}
					}
				}, 50);
			}
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}


	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.play();
			}
		}
	};

	/**
	 * finish() on a missing list does not stop this method; buildInputResList then sees the null
	 * list, shows its message and returns early.
	 */
	@Override
	protected void initListeners() {
		screenWidth = DisplayUtils.getScreenHeight(this);
		screenHeight = DisplayUtils.getScreenWidth(this);
		Intent intent = getIntent();
		if (intent != null) {
			mediaType = intent.getIntExtra("MEDIA_TYP", 0);
			mediaItems = intent.getParcelableArrayListExtra("video_and_image");
			if (mediaItems == null) {
				finish();
			}
		}
		buildInputResList();
		bindInputOperator();
		// Posted so it runs after layout, when getWidth() returns the measured width used to size
		// the container.
		videoView.post(new Runnable() {
			@Override
			public void run() {
				videoView.setContainerWidthAndHeight(videoView.getWidth());
				if (videoView != null && !videoView.isPlaying()) {
					videoView.play();
				}
			}
		});
		initOpBar();
		// Observed with this activity as lifecycle owner; every change reported by
		// MagicEffectManager resets the magic op bar.
		MagicEffectManager.getInstance()
				.getLiveData()
				.observe(this, new Observer<Object>() {
					@Override
					public void onChanged(Object objects) {
						if (mainOpBar != null) {
							mainOpBar.resetMagicOpBar();
						}
					}
				});
	}

	@Override
	protected void initViews() {
		loadFonts();
		videoView = findViewById(R.id.video_view);
		// stickerController comes from videoView, so the view must be looked up before it; the
		// controller and the view both get the same stickerManager.
		stickerManager = EffectManager2.getInstance();
		stickerController = videoView.getStickerController();
		stickerController.setStickerList(stickerManager);
		videoView.setStickerManager(stickerManager);
		textEditView = findViewById(R.id.text_layout);
		// The text view is registered as a callback of the sticker controller and is told about
		// the face canvas below, so text stickers draw on the same surface as image stickers.
		stickerController.addCallback(textEditView.getShowTextView());
		textEditView.setFinishAddTextCall(this);

		SoftKeyboardResizer.attach(textEditView, false);

		textEditView.getShowTextView()
				.setStickerCanvasView(videoView.getSfcView_faces());
		// This activity receives the StickerListener events handled further down.
		videoView.setOnStickerChangedListener(this);

		ImageView backButton = findViewById(R.id.btn_back);
		ImageView magicButton = findViewById(R.id.btn_magic_size);
		playButton = findViewById(R.id.btn_play);
		TextView runTimeView = findViewById(R.id.txt_timerun);
		videoView.setRunTime(runTimeView);
		videoView.setMagicSizeBtn(magicButton);
		videoView.setBtn_play(playButton);

		videoView.setbackBtn(backButton);
		overlayContainer = findViewById(R.id.effect_overlay_container);

		videoView.setOnClickListener(videoClickListener);
		View saveButton = findViewById(R.id.btn_right);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startExport();
			}
		});

		View backTopButton = findViewById(R.id.back_top_icon);
		backTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the system back key, this button finishes at once, without the exit
				// dialog, when nothing was open.
				if (!removeTopOverlay()) {
					finish();
				}
			}
		});

		toolContainer = findViewById(R.id.tool_layout);

	}


	/**
	 * Adds a picked file as a sticker; a missing "filePath" does nothing and fileType defaults to
	 * 0.
	 */
	private void handleImportResult(Intent data) {
		int fileType = data.getIntExtra("fileType", 0);
		String filePath = data.getStringExtra("filePath");
		if (filePath == null) {
			return;
		}
		ImageHandle imageItem = videoView.addSticker(fileType, filePath);
		EffectManager2 stickerList = videoView.getStickerManager();
		if (stickerList != null && imageItem != null) {
			// Resetting skipStickers makes the next startExport rebuild convertParam and render
			// sticker images.
			skipStickers = false;
			EffectItem e = new EffectItem();
			e.key = imageItem.id;
			e.source = imageItem;
			// Group 3 items are not turned into MVVideoImage entries by startShareActivity, which
			// keeps only groups 2 and 4; they reach the export only through the GIF list when
			// their source is a StickerImageRes.
			e.group = 3;
			e.offset = 0F;
			stickerList.add(e);
		}
	}

	private void placeSticker(EffectItem effectItem, MVVideoImage s) {
		if (effectItem == null) {
			return;
		}
		// Offset 0 starts the item at the beginning of the timeline; startShareActivity multiplies
		// offset and scale by repeatCount and maps a scale of exactly 1 to repeatCount itself.
		effectItem.offset = 0F;
		// The item runs to the end of the timeline (scale is the end as a fraction, 0..1). -1 is
		// the id passed for this update.
		effectItem.scale = 1F;
		mainOpBar.updateTextItem(effectItem, -1);
	}

	/**
	 * Returns true when something was closed, which makes callers treat the back action as
	 * handled. For an MVNormalOpBar the view is not removed here; onConfirm() is called on it
	 * instead.
	 */
	private boolean removeTopOverlay() {
		FrameLayout toolContainer = this.toolContainer;
		if (toolContainer != null && toolContainer.getChildCount() > 0) {
			View inner = toolContainer.getChildAt(toolContainer.getChildCount() - 1);
			if (inner instanceof MVNormalOpBar) {
				MVNormalOpBar op = (MVNormalOpBar) inner;
				op.onConfirm();
			} else {
				toolContainer.removeViewAt(toolContainer.getChildCount() - 1);
			}
			return true;
		}
		RelativeLayout overlay = this.overlayContainer;
		// The threshold is one, not zero, so the last remaining child of the overlay container is
		// never popped here.
		if (overlay != null && overlay.getChildCount() > 1) {
			View inner = overlay.getChildAt(overlay.getChildCount() - 1);
			if (inner instanceof MVNormalOpBar) {
				MVNormalOpBar op = (MVNormalOpBar) inner;
				op.onConfirm();
			} else {
				overlay.removeViewAt(overlay.getChildCount() - 1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Projection for the GIF query; StickerRes.fromCursor reads the current row built from these
	 * columns.
	 */
	private static final String[] GIF_COLUMNS = new String[] {"title", "_data", "url", "icon_url",
			"download_state", "file_type", "_group", "image_url"};

	/**
	 * Index 0 is an icon-only entry added after each load, so database categories start at index
	 * 1.
	 */
	public static List<GifCategory> gifGroups = new ArrayList<GifCategory>();
	/**
	 * Kept in step with the names in gifGroups so each row can tell whether its group already has
	 * a category.
	 */
	private List<String> groupIds = new ArrayList<>();

	private void initLoader() {
		LoaderManager lm = LoaderManager.getInstance(this);
		// Loader id 1; LoaderManager hands back an existing loader with that id rather than
		// creating a new one.
		lm.initLoader(1, null, gifLoaderCallbacks);
	}

	private void bindInputOperator() {
		if (videoView != null) {
			videoView.setInputOperator(slideShowController);
		}
	}

	LoaderManager.LoaderCallbacks<Cursor> gifLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<Cursor>() {
				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					// Queries rows that have a group and valid=1, ordered by group_sort, so
					// categories appear in that order and items keep row order within a category.
					Loader<Cursor> loader = new DatabaseCursorLoader(MVVideoEditActivity.this,
							"Gif_ResourceInfo", GIF_COLUMNS,
							"(_group IS NOT NULL AND valid=1)", null, null, "group_sort",
							MVGifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI,
							MVGifSQLiteDBHelper.getInstance(getApplicationContext()));
					return loader;
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					Log.d(TAG, "onLoaderReset: ");
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
					// An empty or closed cursor leaves the previous gifGroups untouched; a
					// non-empty one rebuilds both lists from scratch.
					if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							gifGroups.clear();
							groupIds.clear();
							do {
								String group = cursor.getString(cursor.getColumnIndex("_group"));
								String icon_url =
										cursor.getString(cursor.getColumnIndex("icon_url"));
								if (!TextUtils.isEmpty(group)) {
									if (groupIds.contains(group)) {
										// The scan leaves index equal to gifGroups.size() when no
										// name matches, which the bounds check below turns into a
										// skipped row. Example: rows with groups A, A, B give
										// [icon, A with 2 items, B with 1 item].
										int index = 0;
										for (int i = 0; i < gifGroups.size(); i++) {
											if (gifGroups.get(i)
													.getName()
													.equals(group)) {
												break;
											} else {
												index++;
											}
										}
										if (index < gifGroups.size()) {
											GifCategory category = gifGroups.get(index);
											List<StickerRes> items =
													(List<StickerRes>) category.getData();
											if (items == null) {
												items = new ArrayList<StickerRes>();
												category.setData(items);
											}
											items.add(StickerRes.fromCursor(cursor));
										}
									} else {
										GifCategory category = new GifCategory();
										category.setName(group);
										category.setIconUrl(icon_url);
										gifGroups.add(category);
										groupIds.add(group);
										List<StickerRes> items =
												(List<StickerRes>) category.getData();
										if (items == null) {
											items = new ArrayList<StickerRes>();
											category.setData(items);
										}
										items.add(StickerRes.fromCursor(cursor));
									}
								}
							} while (cursor.moveToNext());
							// The cursor is left open here; the loader owns it and closes it.
							// An icon-only category goes in at index 0, so the groups read from
							// the database start at index 1.
							GifCategory category = new GifCategory();
							category.setIconResId(2131231187);
							gifGroups.add(0, category);
						}
					}
				}
			};

	/**
	 * Only ever reset to false in this class; while false, startExport always rebuilds
	 * convertParam and renders stickers when any exist.
	 */
	private boolean skipStickers = false;

	private void initOpBar() {
		// The GIF loader is started before the op bar exists; gifGroups is filled asynchronously
		// through gifLoaderCallbacks.
		initLoader();
		mainOpBar = new MVVideoMainOpBar2(this, mediaType);
		mainOpBar.setVideoInfo(videoView);
		mainOpBar.setFullTool(toolContainer);
		// Effect items created in the op bar go into the view's sticker manager, and clearing an
		// item reopens text entry through textEditView.addText().
		mainOpBar.setOnVieoMainOpBarEventListener(
				new MVVideoMainOpBar2.VideoMainOpBarEventListener() {
					@Override
					public void onEffectItemAdded(EffectItem effectItem) {
						videoView.getStickerManager()
								.add(effectItem);
					}

					@Override
					public void onItemCleared() {
						textEditView.addText();
					}
				});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (overlayContainer != null) {
			overlayContainer.addView(mainOpBar, params);
		}
	}

	/**
	 * Turns the intent's media into InputRes entries: videos as type 0 spanning their whole
	 * duration, everything else as type 1 images. An empty or missing list, or a total duration of
	 * zero or less, shows a message and finishes.
	 */
	private void buildInputResList() {
		if (mediaItems == null || mediaItems.size() <= 0) {
			ToastUtils.showToastResId(this, 2131689539, Toast.LENGTH_LONG);
			finish();
			return;
		}

		TransResRepository.getInstance(getApplicationContext());
		new Random(System.currentTimeMillis());
		List<InputRes> inputResList = new ArrayList<InputRes>();
		for (DMMediaItemRes mediaItemRes : mediaItems) {
			if (mediaItemRes != null) {
				if (mediaItemRes instanceof BMVideoMediaItem) {
					InputRes video = new InputRes();
					video.mediaPath = mediaItemRes.getPath();
					video.type = 0;

					video.startTime = 0L;
					video.endTime = ((BMVideoMediaItem) mediaItemRes).getDuration();
					video.filterIndex = ((BMVideoMediaItem) mediaItemRes).getFilterIndex();
					video.orientation = ((BMVideoMediaItem) mediaItemRes).getOrientation();
					video.volume = ((BMVideoMediaItem) mediaItemRes).getVolume();
					video.sourceOffset = ((BMVideoMediaItem) mediaItemRes).getDuration();
					video.rotation = ((BMVideoMediaItem) mediaItemRes).getRotation();
					video.extra = null;

					video.muted = false;
					// Each video is fitted to a square with a blurred background (radius 16) over
					// opaque black.
					video.fitToSquare = true;
					video.blurBackground = true;
					video.backgroundColor = 0xFF000000;
					video.blurRadius = 16;
					video.mediaItem2 = (BMVideoMediaItem) mediaItemRes;
					inputResList.add(video);
				} else {
					InputRes input = new InputRes();
					input.type = 1;
					// Any item that is not a BMVideoMediaItem is cast to DMImageMediaItem; another
					// subclass would throw ClassCastException here.
					input.setMediaItem((DMImageMediaItem) mediaItemRes);
					// Each image gets 3000 ms with no scaling, translation or origin offset and
					// full opacity.
					input.durationMs = 3000;
					input.scaleX = input.scaleY = 1f;
					input.setTranslation(new PointF(0f, 0f));
					input.alpha = 1f;
					input.setOrigin(new PointF(0, 0f));
					input.extra = null;

					inputResList.add(input);
				}
			}
		}

		slideShowController = new SlideShowController(inputResList);
		// Example: a 1080 px wide screen gives (1080 - 40) / 4 = 260, the value passed to
		// setCurrentIndex.
		int itemWidth = (DisplayUtils.getScreenWidth(this) - 40) / 4;
		slideShowController.setCurrentIndex(itemWidth);
		// set preview max size
		slideShowController.setPreviewRange(720, 720);
		int totalDuration = slideShowController.updateTotalDuration();
		if (totalDuration <= 0) {
			ToastUtils.showToastResId(this, 2131689539, Toast.LENGTH_LONG);
			finish();
		}
	}

	@Override
	public void onStickerSelected(int stickerId) {
		// 贴图选中
		Log.d(TAG, "stickerSelect: ");
	}

	@Override
	public void onStickerItemSelected(ImageHandle imageItem) {
		Log.d(TAG, "stickerSelected: ");
	}

	@Override
	public void onNoStickerSelected() {
		// 选中空白的地方
		Log.d(TAG, "noStickerSelected: ");
	}

	@Override
	public void onStickerReleased(int stickerId) {
		Log.d(TAG, "stickerDelete: ");
		// The op bar is told about a released sticker by id only, with a null item.
		mainOpBar.updateTextItem(null, stickerId);
	}

	@Override
	public void onStickersUpdated() {
		Log.d(TAG, "onStickersUpdated: ");
	}

	@Override
	public void onStickerChanged() {
		Log.d(TAG, "onStickerChanged: ");
	}

	@Override
	public void onStickerEdit() {
		Log.d(TAG, "stickerEdit: ");
	}

	@Override
	public void onEditButtonClicked() {
		Log.d(TAG, "editButtonClicked: ");
	}

	@Override
	public void onStickerTouchEnded() {
		// 贴图改变
		Log.d(TAG, "stickerChanged: ");
	}

	@Override
	public void onTextStickerEdit() {
		// Only text stickers open the editor; the work is posted to the main-thread handler so it
		// runs after the current sticker event returns.
		final ImageHandle si = stickerController.getCurrentSticker();
		if (si instanceof TextHandle) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					textEditView.editText(((TextHandle) si).getText());
					videoView.getSfcView_faces()
							.refreshStickers();
					textEditView.showEditLayout();
				}
			});
		}
	}

	@Override
	public void onImageAdded(ImageHandle imageItem) {
		if (imageItem != null) {
			addImageSticker(imageItem, null);
		}
	}

	/**
	 * Image stickers use group 2, which startShareActivity exports as MVVideoImage entries; the
	 * new sticker becomes the current one and is given the whole timeline by placeSticker.
	 */
	private void addImageSticker(ImageHandle bitmapItem, MVVideoImage vi) {
		EffectItem e = new EffectItem();
		e.key = bitmapItem.id;
		e.group = 2;
		e.source = bitmapItem;
		stickerManager.add(e);
		if (stickerController != null) {
			stickerController.setCurrentSticker(bitmapItem);
			Bitmap bitmap = bitmapItem.getBitmap();
			if (bitmap != null) {
				stickerController.addBitmap(bitmap);
			}
		}
		placeSticker(e, vi);
	}

	@Override
	public void onImageDown(ImageHandle imageItem) {
		Log.d(TAG, "onImageDown: ");
	}

	/**
	 * Re-enables the matching item, drops recycled bitmaps from the controller before adding the
	 * new one and reselects the sticker; the op bar is updated even when no item matched the id.
	 */
	@Override
	public void onStickerUpdated(ImageHandle imageItem) {
		if (stickerManager != null && imageItem != null) {
			EffectItem e = stickerManager.findByKey(imageItem.id);
			if (e != null) {
				e.enabled = true;
			}
			if (stickerController != null) {
				stickerController.removeRecycledBitmaps();
				Bitmap bitmap = imageItem.getBitmap();
				if (bitmap != null) {
					stickerController.addBitmap(bitmap);
				}
				stickerController.setCurrentSticker(imageItem);
			}
			mainOpBar.updateTextItem(e, -1);
		}
	}

	/**
	 * Collects every font that loads into a static list on DMInstaTextView3; any exception skips
	 * setTfList, so the text view keeps whatever list it had before.
	 */
	private void loadFonts() {
		List<Typeface> tfl = new LinkedList<Typeface>();
		try {
			org.nordavia.instatextview.resource.font.TextFontManager fa =
					new org.nordavia.instatextview.resource.font.TextFontManager(this);
			int c = fa.getCount();
			for (int j = 0; j < c; j++) {
				org.nordavia.instatextview.resource.font.TextFontRes font = fa.getRes(j);
				if (font.getFont(getApplicationContext()) != null) {
					tfl.add(font.getFont(getApplicationContext()));
				}

			}
			DMInstaTextView3.setTfList(tfl);

		} catch (Exception exception) {
		}
	}

	/**
	 * Guards startShareActivity against a second launch; reset only by onActivityResult for
	 * request 258.
	 */
	private boolean exporting = false;

	/**
	 * Set by message 290 and reused by message 292 without rendering again.
	 */
	List<ImageItem> pendingStickers;
	/**
	 * Holds the activity through a WeakReference so queued messages do nothing once it is gone.
	 * Message 290 renders sticker images and exports them, 292 exports the last rendered list
	 * again, and 291 exports without stickers.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<MVVideoEditActivity> activityRef;

		public ActivityHandler(MVVideoEditActivity activity) {
			activityRef = new WeakReference<MVVideoEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MVVideoEditActivity activity = activityRef.get();
			if (activity != null) {
				if (msg.what == 290) {
					// Output folder is a hidden directory, named from a string resource, under the
					// app's external files dir, plus "tmp".
					String outpath =
							String.format("%s/.%s/tmp", activity.getExternalFilesDir(null)
									.toString(), activity.getResources()
									.getString(2131689533));
					File f = new File(outpath);
					try {
						if (!f.exists()) {
							f.mkdirs();
						} else {
							f.delete();
							f.mkdirs();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (!f.exists()) {
							f.mkdirs();
						}
					}
					int sw = activity.screenHeight;
					int sh = activity.screenWidth;
					if (activity.videoView != null) {
						sw = activity.videoView.getStickerContainerViewWidth();
						sh = activity.videoView.getStickerContainerViewHeight();
					}
					// When the sticker container reports no size yet, a square of screenHeight is
					// used for both sides.
					if (sw <= 0 || sh <= 0) {
						sw = activity.screenHeight;
						sh = activity.screenHeight;
					}
					// Uses convertParam.width, so convertParam must exist; startExport sets it
					// before posting 290.
					activity.pendingStickers = activity.videoView.createStickerList(activity.getApplicationContext(),
							outpath, "video_sticker", sw, sh, activity.convertParam.width, null);
					activity.startShareActivity(activity.pendingStickers);
				} else if (msg.what == 292) {
					activity.startShareActivity(activity.pendingStickers);
				} else if (msg.what == 291) {
					activity.startShareActivity(null);
				}
			}
		}
	}

	private Handler handler = new ActivityHandler(this);

	/**
	 * Refuses to export without resources or with a preview shorter than 1000 ms, fills
	 * convertParam, then posts 290 (stickers to render) or 291 (none) 50 ms later.
	 */
	private void startExport() {
		if (slideShowController == null || slideShowController.getResourceCount() <= 0) {
			ToastUtils.showToast(this, "No Input Video or Image!",
					Toast.LENGTH_LONG);
			return;
		}
		if (videoView != null) {
			videoView.pause();
		}
		if (videoView == null || videoView.getTotalTimeMs() < 1000) {
			ToastUtils.showToast(this,
					String.format(getResources().getString(2131690085), 1),
					Toast.LENGTH_LONG);
			return;
		}
		if (!skipStickers || convertParam == null) {
			convertParam = videoView.getOutputParam();
			convertParam.volume = 4;
			convertParam.outputPath = null;
			convertParam.startTime = 0;
			File file = MediaFileUtils.getOutputMediaFile(this, 3);
			if (file == null) {
				ToastUtils.showToast(MVVideoEditActivity.this, "no sdcard",
						Toast.LENGTH_LONG);
				return;
			} else {
				String path = file.getAbsolutePath();
				convertParam.watermarkText = null;
				convertParam.inputPath = path;
				ArrayList<InputRes> inputResList = new ArrayList<InputRes>();
				// Pending controller tasks run before the resource list is read, so the copied
				// list reflects them.
				slideShowController.runPendingTasks();
				Iterator<? extends InputRes> it = slideShowController.getResources()
						.iterator();
				while (it.hasNext()) {
					InputRes res = it.next();
					if (res != null) {
						if (res.type == 0) {
							if (videoView != null) {
								res.speed = videoView.getVideoVolume();
							}
						}
						inputResList.add(res);
					}
				}
				convertParam.inputResList = inputResList;
				convertParam.videoImages = null;
				// Output name and frame rate (25) are fixed; rotation is 0 and time scale 1.
				convertParam.outputName = TempDirHelper.tempPath;
				convertParam.frameRate = 25;
				convertParam.rotateDegree = 0;
				convertParam.timeScale = 1;
			}
		}
		// Skipping stickers or having none sends the export straight to the share screen without
		// rendering sticker images.
		if (videoView.getStickerCount() > 0 && !skipStickers) {
			handler.sendEmptyMessageDelayed(290, 50);
		} else {
			handler.sendEmptyMessageDelayed(291, 50);
		}
	}

	/**
	 * Fills convertParam from the current overlays and starts the share screen for request 258; a
	 * call while exporting is true returns at once.
	 */
	private void startShareActivity(List<ImageItem> stickerList) {
		if (exporting) {
			return;
		}
		exporting = true;
		if (stickerList != null) {
			convertParam.videoImages = new ArrayList<MVVideoImage>();
			EffectManager2 slit = this.videoView.getStickerManager();
			for (int i = 0; i < stickerList.size(); i++) {
				ImageItem si = stickerList.get(i);
				if (si != null) {
					// Only rendered files that exist, whose item is found by key and is in group 2
					// or 4, become MVVideoImage entries.
					if (new File(si.getPath()).exists()) {
						EffectItem s = slit.findByKey(si.key);
						if (s == null) {
							continue;
						}
						if (s.group != 4 && s.group != 2) {
							continue;
						}
						MVVideoImage s_ =
								new MVVideoImage();
						s_.stickerName = si.getPath();
						s_.x = 0;
						s_.y = 0;
						// Times are in repeatCount units: offset 0.25 and scale 0.5 with
						// repeatCount 4 give start 1 and end 2.
						s_.startTime = s.offset * convertParam.repeatCount;
						s_.endTime = s.scale * convertParam.repeatCount;
						s_.x = si.getX() + 0;
						s_.y = si.getY() + 0;
						s_.width = si.getWidth();
						s_.height = si.getHeight();
						if (s.scale == 1f) {
							s_.endTime = convertParam.repeatCount;
						}
						convertParam.videoImages.add(s_);

					}
					// Every non-null item's bitmap is detached and recycled, including items
					// skipped above, so pendingStickers no longer holds those bitmaps.
					Bitmap b = si.getBitmap();
					if (b != null) {
						si.setBitmap(null);
						if (!b.isRecycled()) {
							b.recycle();
						}
					}
				}
			}
		} else {
			convertParam.videoImages = null;
		}
		if (stickerList != null && videoView != null && videoView.getStickerManager() != null) {
			convertParam.gifList = new ArrayList<VideoGif>();
			for (int i = 0; i < stickerList.size(); i++) {
				ImageItem si = stickerList.get(i);
				if (si != null) {
					EffectItem s = videoView.getStickerManager()
							.findByKey(si.key);
					if (s != null && s.source instanceof StickerImageRes) {
						VideoGif vg = new VideoGif();
						vg.stickerName = ((StickerImageRes) s.source).getSourcePath();
						vg.fileType = ((StickerImageRes) s.source).getSourceType();
						vg.startTime = s.offset * convertParam.repeatCount;
						vg.endTime = s.scale * convertParam.repeatCount;
						if (s.scale == 1f) {
							vg.endTime = convertParam.repeatCount;
						}
						int w = s.source.getWidth();
						int h = s.source.getHeight();
						// Source corners (0,h), (w,h), (0,0), (w,0) are moved by the sticker's
						// matrix into view pixels.
						float[] points = {0, h, w, h, 0, 0, w, 0};
						s.source.matrix.mapPoints(points);
						// map view pixels to normalized device coordinates (-1..1, y up)
						for (int k = 0; k < 8; k++) {
							points[k] = points[k] / videoView.getSfcView_faces()
									.getWidth();
							points[k] = points[k] * 2 - 1;
							// k advances twice per pass, so each pass converts one x,y pair; on a
							// 1000 x 500 view the point (250, 125) becomes (-0.5, 0.5).
							k++;
							points[k] = points[k] / videoView.getSfcView_faces()
									.getHeight();
							points[k] = -(points[k] * 2 - 1);
						}
						vg.cropPoints = points;
						convertParam.gifList.add(vg);

					}
				}
			}
		} else {
			convertParam.gifList = null;
		}

		SpecialEffectResList srList = videoView.getSpecialEffectShowManager();
		if (srList != null) {
			int c = srList.size();
			if (c > 0) {
				ArrayList<MVSpecialEffectRes> effectResList = new ArrayList<MVSpecialEffectRes>();
				for (int i = 0; i < c; i++) {
					MVSpecialEffectRes s = srList.get(i);
					// Each effect is copied and the copy's filter set to null before it goes into
					// convertParam; the view's own list is left as it is.
					MVSpecialEffectRes s_ = s.copyRes();
					s_.setFilter(null);
					effectResList.add(s_);
				}
				convertParam.effectResList = effectResList;
			} else {
				convertParam.effectResList = null;
			}
		} else {
			convertParam.effectResList = null;
		}

		// Cleared first so a previous export's tracks never carry over; copies that come back null
		// are dropped.
		convertParam.particleTracks = null;
		TrackFilterManager trackFilterManager = TrackFilterManager.getInstance();
		if (trackFilterManager != null) {
			ArrayList<ParticleTrack> tracks = trackFilterManager.getValidTracks();
			if (tracks != null && tracks.size() > 0) {
				ArrayList<ParticleTrack> particleTracks = new ArrayList<ParticleTrack>(tracks.size());
				for (ParticleTrack track : tracks) {
					ParticleTrack copy = track.copy();
					if (copy != null) {
						particleTracks.add(copy);
					}
				}
				convertParam.particleTracks = particleTracks;
			}
		}

		if (mainOpBar != null && mainOpBar.getFunctionFilterHelpers() != null) {
			convertParam.filterHelpers = mainOpBar.getFunctionFilterHelpers();
		}


		Intent intent = new Intent(this, org.cynefen.slideshow.ui.activity.ShareActivity.class);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Bundle bundle = new Bundle();
		bundle.putParcelable("param", convertParam);
		intent.putExtras(bundle);
		intent.putExtra("isSaved", false);
		// needsReload makes onResume rebind the controller when the share screen returns, and the
		// preview is reset to its default filter.
		MVApplication.appEnabled = false;
		if (videoView != null) {
			needsReload = true;
			videoView.setDefaultFilter();
			System.gc();
		}
		try {
			// Any exception from starting the share screen is swallowed.
			startActivityForResult(intent, 258);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes plain files directly inside the temp path, leaving subfolders alone, and creates the
	 * folder when it is missing; a null listFiles result throws inside the try and is only
	 * printed.
	 */
	public void clearTempFiles(){
		//清除编辑过程中产生的缓存
		try {
			File file = new File(TempDirHelper.tempPath);
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						File cropFile = new File(files[i].getPath());
						cropFile.delete();
					}
				}
			} else {
				file.mkdirs();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DownloadDialog gifDownloader;
	/**
	 * Runs on the main thread for each StickerHolder event: shows the download dialog, then starts
	 * the download into the "GIPHY" storage folder under the sticker's name.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downloadGif(StickerHolder stickerHolder) {

		gifDownloader = new DownloadDialog(this);
		gifDownloader.setListener(new DownloadDialog.DownloadListener() {
			@Override
			public void onFinished(boolean finished) {
				Log.d("VideoMainActivity", "complete: 下载完成");
			}

			@Override
			public void cancel(boolean cancelled) {
				Log.d("VideoMainActivity", "cancel: 取消下载");
			}
		});
		gifDownloader.show();

		selectedGif = stickerHolder.getSticker();
		if (selectedGif == null) {
			return;
		}
		String gifsFolder = StorageUtils.getStoragePath(this, "GIPHY");
		if (gifsFolder == null) {
			ToastUtils.showToast(this, "SDCard is unavailable", Toast.LENGTH_SHORT);
			return;
		}

		// When a file of that name already exists, its length is passed to startDownload as the
		// progress value; otherwise 0 is passed.
		long prog = 0;
		File dest = new File(gifsFolder, selectedGif.getName());
		if (dest.exists()) {
			prog = dest.length();
		}
		GifDownloadService.getInstance()
				.startDownload(this, selectedGif.getUrl(), gifsFolder, selectedGif.getName(),
						prog);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void upDataDownloadGifProgress(DownloadInfo downloadInfo) {
		final int progress = downloadInfo.getProgress();
		if (progress == 100) {
			gifDownloader.dismiss();
		} else {
			gifDownloader.updateProgress((int) (progress / 100f * 30));
		}
	}

	StickerRes selectedGif;

	/**
	 * Shown only when the "main_ba_as" flag allows it and the container is still empty. If the
	 * first attempt fails, the loaded-state LiveData is observed until showAd succeeds, then this
	 * observer removes itself.
	 */
	private void showBannerViewAd() {
		if (!AdConfig.isShowEnabled("main_ba_as")) {
			return;
		}
		if (adContainer.getChildCount() != 0) {
			return;
		}
		adLoaded = BannerAdManager.getInstance()
				.show(adContainer, "cut_spiral");
		if (!adLoaded) {
			BannerAdManager.getInstance()
					.getLoadedLiveData()
					.observe(this, new Observer<Boolean>() {
						@Override
						public void onChanged(Boolean aBoolean) {
							adLoaded = BannerAdManager.getInstance()
									.showAd(adContainer, "cut_spiral", false);
							if (adLoaded) {
								BannerAdManager.getInstance()
										.getLoadedLiveData()
										.removeObserver(this);
							}
						}
					});
		}
	}

	@Override
	protected String getAppOpenTag() {
		return "video_editor";
	}

	@Override
	protected String getBackAdTag() {
		return "video_editor";
	}
}
