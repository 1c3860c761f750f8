// Stand-in for the ad SDK's listener (the SDK is served by no registry here): the four callbacks
// that MainActivity implements.
package com.admob.android.ads;

public interface AdListener
{
	void onReceiveAd(AdView adView);
	void onReceiveRefreshedAd(AdView adView);
	void onFailedToReceiveAd(AdView adView);
	void onFailedToReceiveRefreshedAd(AdView adView);
}
