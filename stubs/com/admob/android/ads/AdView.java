// Stand-in for the ad SDK's banner view (the SDK is served by no registry here): a view that takes
// gravity, keywords and a listener; with no ad service to ask, every request reports a failed ad.
package com.admob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout
{
	private AdListener	mListener;
	private String		mKeywords;
	
	public AdView(Context context)
	{
		super(context);
	}
	
	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}
	
	public void setKeywords(String keywords)
	{
		mKeywords = keywords;
	}
	
	public void requestFreshAd()
	{
		if (mListener != null)
			mListener.onFailedToReceiveAd(this);
	}
}
