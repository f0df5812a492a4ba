// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads; ads are a service):
// the reward type and amount handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
