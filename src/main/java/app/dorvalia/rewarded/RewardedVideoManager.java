/*
 * Singleton wrapping the Mobile Ads rewarded video for the RewardedVideo that AppViewParser
 * supplies. load() requests the ad with its ad unit code, and show() displays it; both post the
 * SDK calls to the main looper. The SDK reports back through the RewardedVideoAdListener methods,
 * which update the public status flags and forward each event to the optional
 * RewardedManagerListener. setRewardedVideo must have been called before load() or show() can do
 * anything.
 */
package app.dorvalia.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import app.dorvalia.interfaces.RewardedManagerListener;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoManager implements RewardedVideoAdListener {

    private final String TAG = "Ads.RewardedManager";

    private static RewardedVideoManager rewardedVideoManager = new RewardedVideoManager();

    private Context context;
    private RewardedVideo rewardedVideo;
    /**
     * Created in the first load() that passes its checks, and reused afterwards.
     */
    public RewardedVideoAd mAd;
    public boolean isLoadInProgress = false;

    RewardedManagerListener rewardedAdListener;
    /**
     * The callbacks set this and isVideoClosed to true, and nothing in this class sets them back
     * to false.
     */
    public boolean isVideoCompleted = false;
    public boolean isVideoClosed = false;
    private boolean adLeftApplication = false;
    public boolean isRewardedReadyToShow = false;
    public boolean isRewardedFailedToLoad = false;
    private String debugTestDeviceId;

    private RewardedVideoManager() {

    }

    public static RewardedVideoManager getInstance() {
        return rewardedVideoManager;
    }

    public void load(Context context) {
        // A missing ad or context is reported through the same failure callback the SDK uses, so
        // listeners see a single failure path.
        if (rewardedVideo == null || context == null) {
            onRewardedVideoAdFailedToLoad(3);
            return;
        }

        this.context = context;

        // The device id is read once and kept; in debug mode its uppercase MD5 hex is registered
        // as the test device.
        if (debugTestDeviceId == null || debugTestDeviceId.isEmpty()) {
            debugTestDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Log.i(TAG, "load()");

        // The listener is registered in a post queued before the loadAd post below. The main
        // looper runs them in order, so callbacks for the first load are not missed.
        if (mAd == null) {
            mAd = MobileAds.getRewardedVideoAdInstance(context);

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mAd.setRewardedVideoAdListener(RewardedVideoManager.this);
                }
            };
            mainHandler.post(myRunnable);
        }

        setmAd(mAd);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (Ads.getInstance().isDebug()) {
                    mAd.loadAd(rewardedVideo.getCode(),
                            new PublisherAdRequest.Builder()
                                    .addTestDevice(MD5.getInstance().execute(debugTestDeviceId).toUpperCase())
                                    .build());
                } else {
                    mAd.loadAd(rewardedVideo.getCode(), new PublisherAdRequest.Builder().build());
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Checks only the ad, its category list and the SDK object; a null category skips the category
     * check. Unlike show(), it leaves session times and the Ads flags untouched. Returning true
     * means the display was queued, not that an ad was loaded or shown.
     */
    public boolean show(String category) {
        if (rewardedVideo == null) {
            return false;
        }

        if (category != null && !rewardedVideo.getCategories().contains(category)) {
            return false;
        }

        if (mAd == null) {
            return false;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                isRewardedReadyToShow = false;
                mAd.show();
            }
        };
        mainHandler.post(myRunnable);
        return true;
    }

    /**
     * Resets the remaining time of every stored session whose id matches the ad's session, so all
     * zones sharing that id restart the full duration. It then marks the rewarded video in Ads as
     * shown and not yet rewarded before queueing the display.
     */
    public boolean show() {
        if (rewardedVideo == null) {
            return false;
        }

        if (mAd == null) {
            return false;
        }

        for (int i = 0; i < Ads.getInstance().getSessions().size(); i++) {
            int key = Ads.getInstance().getSessions().keyAt(i);
            Session session = Ads.getInstance().getSessions().get(key);

            if (rewardedVideo.getSession() != null &&
                session.getId().equals(rewardedVideo.getSession().getId())) {
                session.setSessionTime(session.getSession());
            }
        }

        Ads.getInstance().setRewarded(false);
        Ads.getInstance().setRewardedShown(true);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared when the display runs, so the flag reads true again only after the next
                // successful load.
                isRewardedReadyToShow = false;
                mAd.show();
            }
        };
        mainHandler.post(myRunnable);
        return true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A successful load clears any earlier failure mark and marks the ad as ready.
        isLoadInProgress = false;

        Log.i(TAG, "onRewardedVideoAdLoaded");
        isRewardedReadyToShow = true;
        isRewardedFailedToLoad = false;

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "onRewardedVideoAdOpened");

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG, "onRewardedVideoStarted");

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad clears the mark set when the user left the app through it.
        if (adLeftApplication) {
            adLeftApplication = false;
        }

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoAdClosed();
        }

        isVideoClosed = true;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (rewardedAdListener != null) {
            rewardedAdListener.onRewarded();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        adLeftApplication = true;

        Log.i(TAG, "onRewardedVideoAdLeftApplication");

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("onRewardedVideoFail", String.valueOf(i));

        // isRewardedReadyToShow is not cleared here, so it may still be true from an earlier load.
        isRewardedFailedToLoad = true;

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoAdFailedToLoad();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        isVideoCompleted = true;

        if (rewardedAdListener != null) {
            rewardedAdListener.onRewardedVideoCompleted();
        }
    }

    public RewardedVideo getRewardedVideo() {
        return rewardedVideo;
    }

    /**
     * Returns this so calls can be chained.
     */
    public RewardedVideoManager setRewardedVideo(RewardedVideo rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
        return this;
    }

    public void setmAd(RewardedVideoAd mAd) {
        this.mAd = mAd;
    }

    public RewardedVideoAd getmAd() {
        return mAd;
    }

    public RewardedManagerListener getRewardedAdListener() {
        return rewardedAdListener;
    }

    public void setRewardedAdListener(RewardedManagerListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }
}
