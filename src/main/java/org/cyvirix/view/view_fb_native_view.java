/*
 * Provides a RelativeLayout that acts as one NativeManagerInterface ad slot. It inflates a layout
 * picked by its ad type, caches its child views, and shows or hides itself by visibility. A
 * next-manager link lets a host layout chain several slots, and getClassName returns the key the
 * host uses to look up this slot's display rate. A static AdCache is shared by every instance and
 * is created lazily.
 */
package org.cyvirix.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import org.cyvirix.lib.sysutillib.LogUtils;
import org.cyvirix.libnativemanager.NativeAdLoadSuccessListener;
import org.cyvirix.libnativemanager.NativeManagerInterface;
import org.cyvirix.libnativemanager.R;
import org.cyvirix.libnativemanager.cache.AdCache;

public class view_fb_native_view extends RelativeLayout implements NativeManagerInterface {

	private TextView titleView;
	private ImageView coverView;
	private TextView descView;
	private ImageView iconView;
	private TextView btnView;
	private View labelView;

	private RelativeLayout bigAdLayout;
	private boolean success = false;
	/**
	 * initView reads this during construction, so the HOMETOP layout is the one inflated.
	 */
	private NativeManagerInterface.AdType type = NativeManagerInterface.AdType.HOMETOP;

	/**
	 * Link to the following slot; view_native_layout walks these links to find the next successful
	 * ad to show.
	 */
	NativeManagerInterface nextButtonAdManager;
	/**
	 * Static, so every instance in the process shares one cache.
	 */
	static AdCache adCache;
	private boolean bigImageLightShow = false;

	public view_fb_native_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Handler();
		initView();
	}

	public view_fb_native_view(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new Handler();
		initView();
	}

	/**
	 * Inflates the layout into this view and caches its children. Any Exception or Throwable is
	 * logged instead of thrown, so construction still completes and the cached view fields stay
	 * null. The cache is created after the try, so it exists even if inflation fails.
	 */
	private void initView() {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == NativeManagerInterface.AdType.HOMETOP) {
				layoutInflater.inflate(R.layout.view_home_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.SHARE) {
				layoutInflater.inflate(R.layout.view_share_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.SAVE) {
				layoutInflater.inflate(R.layout.view_save_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.BACK) {
				layoutInflater.inflate(R.layout.view_back_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.BANNER) {
				layoutInflater.inflate(R.layout.view_banner_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.CHARGE) {
				layoutInflater.inflate(R.layout.view_charge_common_native, this, true);
			} else if (type == NativeManagerInterface.AdType.EXIT) {
				layoutInflater.inflate(R.layout.view_exit_common_native, this, true);
			} else {
				layoutInflater.inflate(R.layout.view_home_common_native, this, true);
			}

			bigAdLayout = (RelativeLayout) findViewById(R.id.big_ad);

			// Setting a listener makes the layout clickable, so taps on it are consumed here and
			// are not passed to the parent.
			bigAdLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			titleView = (TextView) findViewById(R.id.card_name);
			iconView = (ImageView) findViewById(R.id.card_icon);
			descView = (TextView) findViewById(R.id.card__des);
			coverView = (ImageView) findViewById(R.id.card_image);
			btnView = (TextView) findViewById(R.id.card_btn);
			labelView = (ImageView) findViewById(R.id.card_label);
			MediaView mAdMedia = (MediaView) findViewById(R.id.fb_ad);
		} catch (Exception e) {
			LogUtils.e("FaceBookAdActivity", e.toString());
		} catch (Throwable e) {
			LogUtils.e("FaceBookAdActivity", e.toString());
		}
		if (adCache == null) {
			adCache = new AdCache();
		}

	}

	@Override
	public NativeManagerInterface getNextButtonAdManager() {
		return nextButtonAdManager;
	}

	public void setNextButtonAdManager(NativeManagerInterface manager) {
		this.nextButtonAdManager = manager;
	}

	/**
	 * Returns null until some instance has been constructed; getAdCache below creates the cache on
	 * demand instead.
	 */
	public static AdCache getADCache() {
		return adCache;
	}


	public static AdCache getAdCache() {
		if (adCache == null) {
			adCache = new AdCache();
		}
		return adCache;
	}

	public void setIsCanReload(boolean b) {

	}

	@Override
	public void hide() {
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean getIsSuccess() {
		return success;
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	@Override
	public boolean getIsShow() {
		return this.getVisibility() == View.VISIBLE;
	}


	public void setIsCanAllViewClick(boolean boo) {
	}

	public void setPLACEMENT_ID(String PLACEMENT_ID) {
	}

	public void setNativeAdLoadSuccessListener(NativeAdLoadSuccessListener nativeAdInterface) {
	}

	public void setNativeAdLoadSuccessListener_forLayout(NativeAdLoadSuccessListener nativeAdInterface) {

	}

	public TextView getBtnView() {
		return btnView;
	}

	@Override
	public void setBigImageLightShow(boolean bigImageLightShow) {
		this.bigImageLightShow = bigImageLightShow;
	}

	public boolean getBigImageLightShow() {
		return bigImageLightShow;
	}

	/**
	 * view_native_layout.isAdAvailable matches this exact string to choose the Facebook rate, so
	 * the two must change together.
	 */
	@Override
	public String getClassName() {
		return "view_fb_native_view";
	}

}
