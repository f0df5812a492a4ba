// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads; ads are a service):
// the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
