/*
 * Base activity whose onCreate initializes the ad helper with a configuration built from this
 * activity, then has the subclass build its ad view before the ad container is checked.
 */
package org.nordavia.lib.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import org.nordavia.lib.ad.AdConfig;
import org.nordavia.lib.ad.AdHelper;

public abstract class DMActivityWithFlurryAD extends DMFragmentActivityTemplate {
	protected void checkAdContainer() {
		if (this.getAdContainer() == null)
			return;
	}

	protected abstract LinearLayout getAdContainer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdHelper.init(this, AdConfig.from(this));
		initAdView();
		this.checkAdContainer();
	}

	protected abstract void initAdView();
}
