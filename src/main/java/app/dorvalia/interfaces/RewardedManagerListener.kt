/*
 * Listener for each stage of a rewarded video ad, from loading through reward and closing; every
 * method must be implemented.
 */
package app.dorvalia.interfaces

interface RewardedManagerListener {
    fun onRewardedVideoAdLoaded()

    fun onRewardedVideoAdOpened()

    fun onRewardedVideoStarted()

    fun onRewardedVideoAdClosed()

    fun onRewarded()

    fun onRewardedVideoAdLeftApplication()

    fun onRewardedVideoAdFailedToLoad()

    fun onRewardedVideoCompleted()
}
