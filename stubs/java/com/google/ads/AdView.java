/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView), not the real SDK: the ad
 * service can't be had here. A plain empty view that layout XML can hold; loadAd fetches and
 * shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		// Only View receives the attributes, so ad size and unit attributes in the layout are
		// ignored here, unlike the real AdView.
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
	}
}
