/*
 * Screen with three modes: photo, video and text status, switched by a bottom tab bar and shown
 * one at a time in a single fragment container. A captured photo, a recorded video or a file
 * picked from the album is handed to a preview fragment through the shared Constants singleton,
 * which onCreate clears first. The `current` string records which fragment is showing;
 * onBackPressed uses it, and it lets initiatePhotoVideoFragment skip a transaction. Two global
 * layout listeners poll on a timer until the camera or status fragment exists, then apply the
 * bottom bar's height to it once and detach themselves.
 */
package com.briridex.content.generator.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briridex.content.generator.R;
import com.briridex.content.generator.fragments.BaseCameraFragment;
import com.briridex.content.generator.fragments.PreviewContentFragment;
import com.briridex.content.generator.fragments.StatusFragment;
import com.briridex.content.generator.listeners.BaseCameraFragmentListener;
import com.briridex.content.generator.utils.Constants;
import com.briridex.content.generator.utils.ContentType;
import com.briridex.content.generator.utils.photopickerlib.PickConfig;
import com.briridex.ui.fragment.FragmentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import nokta.lib.analytics.Firebase;

public class ThreeWayContentActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ThreeWayContentActivity";

    /**
     * Created lazily on the first preview and reused for every later photo, video or album result.
     */
    private PreviewContentFragment previewContentFragment;
    /**
     * Set to null whenever the preview or status screen takes over, so the next camera screen
     * builds a new fragment.
     */
    private BaseCameraFragment baseCameraFragment;
    private StatusFragment statusFragment;

    /**
     * Starts as PHOTO because onCreate opens the camera in photo mode; changeContentType compares
     * against it to ignore a tap on the tab already selected.
     */
    private ContentType contentType = ContentType.PHOTO;

    private LinearLayout linearLayoutBottom, linearLayoutPhoto, linearLayoutVideo, linearLayoutStatus;
    private ImageView imageViewIndicatorPhoto, imageViewIndicatorVideo, imageViewIndicatorStatus;
    private TextView textViewVideo, textViewStatus, textViewPhoto;

    /**
     * Holds "Default", "PreviewContentFragment", "BaseCameraFragment" or "StatusFragment" to say
     * which fragment the container shows.
     */
    private String current = "Default";

    /**
     * Kept up to date by the keyboard visibility listener so a back press can close the keyboard
     * instead of navigating.
     */
    private boolean isKeyboardActive = false;
    private String color;
    /**
     * Stays 10 unless the launching intent supplies a different value above 5.
     */
    private int videoDuration = 10;

    public Firebase firebaseAnalyticsWrapper;

    /**
     * Registered on the bottom bar only when a new camera or status fragment is created; each
     * listener removes itself once applied.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener, onGlobalLayoutListenerStatus;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the album picker: preview the first selected file
        if (requestCode == PickConfig.PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker must return at least one path; only the first entry is previewed.
            ArrayList<String> selectionResult = data.getStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST);
            File file = new File(selectionResult.get(0));
            initiatePreviewFragment(file);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.linearLayoutPhoto || v.getId() == R.id.linearLayoutVideo || v.getId() == R.id.linearLayoutStatus) {
            changeContentType(v.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_three_way_content);

        // The singleton carries content to the preview screen, so it is cleared here to keep
        // values from an earlier use of the activity from being shown.
        Constants.getInstance().setType(null);
        Constants.getInstance().setVideo(null);
        Constants.getInstance().setVideoUri(null);
        Constants.getInstance().setText(null);
        Constants.getInstance().setPicture(null);
        Constants.getInstance().setPictureFile(null);

        firebaseAnalyticsWrapper = new Firebase(FirebaseAnalytics.getInstance(this));

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("color") != null)
                color = getIntent().getExtras().getString("color");

            // Bundle.getInt returns 0 for a missing key, so no key keeps 10; for example 3 keeps
            // 10, while 15 becomes 15.
            if (getIntent().getExtras().getInt("video.duration") != 10 && getIntent().getExtras().getInt("video.duration") > 5)
                videoDuration = getIntent().getExtras().getInt("video.duration");
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Stored only while still 0, so the first non-zero bar height sticks; a height of
                // 0 lets a later layout pass try again.
                if (Constants.getInstance().getBottomMargin() == 0) {
                    Constants.getInstance().setBottomMargin(linearLayoutBottom.getHeight());
                }

                // Poll until the camera fragment exists, then apply the bottom margin once
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (ThreeWayContentActivity.this.baseCameraFragment != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ThreeWayContentActivity.this.baseCameraFragment.setBottomMargin();
                                    linearLayoutBottom.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                                }
                            });
                            // Stops this timer and its thread after the first hit, so
                            // setBottomMargin is scheduled only once per timer.
                            timer.cancel();
                        }
                    }
                };

                // Runs the check at once and then every 500 ms on the timer's own thread, which is
                // why the fragment call is posted with runOnUiThread.
                timer.scheduleAtFixedRate(timerTask, 0, 500);
            }
        };

        onGlobalLayoutListenerStatus = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Same one-time capture of the bar height as the camera listener, shared through
                // the singleton.
                if (Constants.getInstance().getBottomMargin() == 0) {
                    Constants.getInstance().setBottomMargin(linearLayoutBottom.getHeight());
                }

                // Poll until the status fragment exists, then apply its height once
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (ThreeWayContentActivity.this.statusFragment != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ThreeWayContentActivity.this.statusFragment.setHeight();
                                    linearLayoutBottom.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListenerStatus);
                                }
                            });
                            // Cancels polling once the status fragment exists, so setHeight is
                            // queued only once per timer.
                            timer.cancel();
                        }
                    }
                };

                timer.scheduleAtFixedRate(timerTask, 0, 500);
            }
        };

        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Only records the state; onBackPressed acts on it.
                        ThreeWayContentActivity.this.isKeyboardActive = isOpen;
                    }
                });


        // The views must be looked up before initiatePhotoVideoFragment below, which shows
        // linearLayoutBottom and attaches a listener to it.
        linearLayoutBottom = findViewById(R.id.linearLayoutBottom);
        linearLayoutPhoto = findViewById(R.id.linearLayoutPhoto);
        linearLayoutVideo = findViewById(R.id.linearLayoutVideo);
        linearLayoutStatus = findViewById(R.id.linearLayoutStatus);

        imageViewIndicatorPhoto = findViewById(R.id.imageViewIndicatorPhoto);
        imageViewIndicatorVideo = findViewById(R.id.imageViewIndicatorVideo);
        imageViewIndicatorStatus = findViewById(R.id.imageViewIndicatorStatus);

        textViewVideo = findViewById(R.id.textViewVideo);
        textViewStatus = findViewById(R.id.textViewStatus);
        textViewPhoto = findViewById(R.id.textViewPhoto);

        linearLayoutPhoto.setOnClickListener(this);
        linearLayoutVideo.setOnClickListener(this);
        linearLayoutStatus.setOnClickListener(this);

        // The screen always opens in photo mode.
        initiatePhotoVideoFragment("photo");
    }

    /**
     * Each branch runs only when the tapped tab differs from contentType, so tapping the selected
     * tab does nothing. The text colour of textViewPhoto serves as the theme flag for all three
     * tabs: black means the status theme is showing, white means the camera theme.
     */
    private void changeContentType(int viewId) {
        if ((viewId == R.id.linearLayoutPhoto) && (contentType != ContentType.PHOTO)) {
            imageViewIndicatorPhoto.setVisibility(View.VISIBLE);
            imageViewIndicatorStatus.setVisibility(View.GONE);
            imageViewIndicatorVideo.setVisibility(View.GONE);

            linearLayoutPhoto.setAlpha(1f);
            linearLayoutVideo.setAlpha(0.8f);
            linearLayoutStatus.setAlpha(0.8f);

            // Restores the white text, triangle indicators and bar background only when leaving
            // the black status theme.
            if (textViewPhoto.getCurrentTextColor() == Color.BLACK) {
                textViewPhoto.setTextColor(Color.WHITE);
                textViewStatus.setTextColor(Color.WHITE);
                textViewVideo.setTextColor(Color.WHITE);

                imageViewIndicatorPhoto.setImageResource(R.drawable.ic_triangle);
                imageViewIndicatorVideo.setImageResource(R.drawable.ic_triangle);
                imageViewIndicatorStatus.setImageResource(R.drawable.ic_triangle);

                linearLayoutBottom.setBackgroundResource(R.drawable.background_three_way_content_bottom);
            }

            contentType = ContentType.PHOTO;
            // Updates an existing camera fragment in place; when it is null,
            // initiatePhotoVideoFragment creates one in the requested mode.
            if (baseCameraFragment != null)
                baseCameraFragment.setContentType(contentType);
            // From video mode the fragment already shows, so `current` is "BaseCameraFragment" and
            // no new transaction runs. From the status screen a new fragment is created and
            // swapped in.
            initiatePhotoVideoFragment("photo");

        } else if ((viewId == R.id.linearLayoutVideo) && (contentType != ContentType.VIDEO)) {
            imageViewIndicatorPhoto.setVisibility(View.GONE);
            imageViewIndicatorStatus.setVisibility(View.GONE);
            imageViewIndicatorVideo.setVisibility(View.VISIBLE);

            linearLayoutVideo.setAlpha(1f);
            linearLayoutPhoto.setAlpha(0.8f);
            linearLayoutStatus.setAlpha(0.8f);

            if (textViewPhoto.getCurrentTextColor() == Color.BLACK) {
                textViewPhoto.setTextColor(Color.WHITE);
                textViewStatus.setTextColor(Color.WHITE);
                textViewVideo.setTextColor(Color.WHITE);

                imageViewIndicatorPhoto.setImageResource(R.drawable.ic_triangle);
                imageViewIndicatorVideo.setImageResource(R.drawable.ic_triangle);
                imageViewIndicatorStatus.setImageResource(R.drawable.ic_triangle);
                linearLayoutBottom.setBackgroundResource(R.drawable.background_three_way_content_bottom);
            }

            contentType = ContentType.VIDEO;
            if (baseCameraFragment != null)
                baseCameraFragment.setContentType(contentType);
            initiatePhotoVideoFragment("video");

        } else if ((viewId == R.id.linearLayoutStatus) && (contentType != ContentType.TEXT)) {
            // An active recording is stopped before the camera fragment is dropped for the status
            // screen.
            if (baseCameraFragment != null && baseCameraFragment.isRecording()) {
                baseCameraFragment.stopVideoRecording();
                baseCameraFragment.setContentType(ContentType.TEXT);
            }

            imageViewIndicatorPhoto.setVisibility(View.GONE);
            imageViewIndicatorStatus.setVisibility(View.VISIBLE);
            imageViewIndicatorVideo.setVisibility(View.GONE);

            // Switches to black text, black indicators and no bar background, but only when coming
            // from the white camera theme.
            if (textViewPhoto.getCurrentTextColor() == Color.WHITE) {
                textViewPhoto.setTextColor(Color.BLACK);
                textViewStatus.setTextColor(Color.BLACK);
                textViewVideo.setTextColor(Color.BLACK);

                imageViewIndicatorPhoto.setImageResource(R.drawable.ic_camera_indicator_black);
                imageViewIndicatorVideo.setImageResource(R.drawable.ic_camera_indicator_black);
                imageViewIndicatorStatus.setImageResource(R.drawable.ic_camera_indicator_black);
                linearLayoutBottom.setBackgroundResource(0);
            }
            linearLayoutStatus.setAlpha(1f);
            linearLayoutVideo.setAlpha(0.8f);
            linearLayoutPhoto.setAlpha(0.8f);

            contentType = ContentType.TEXT;
            // Dropped so that returning to photo or video builds a new camera fragment and
            // registers the layout listener again.
            baseCameraFragment = null;
            initiateStatusFragment();
        }
    }

    /**
     * Shared first step of the three preview entry points: marks the preview as current, hides the
     * tab bar and makes sure the preview fragment exists.
     */
    private void preparePreviewFragmentInner() {
        current = "PreviewContentFragment";
        runOnUiThread(new Runnable() {
            public void run() {
                linearLayoutBottom.setVisibility(View.GONE);
            }
        });
        if (previewContentFragment == null) {
            previewContentFragment = new PreviewContentFragment();
        }
    }

    /**
     * Album path: clears video and byte data, swaps in the preview and then stores the picked file
     * before asking the preview to show it.
     */
    private void initiatePreviewFragment(final File picture) {
        preparePreviewFragmentInner();

        Constants.getInstance().setVideoUri(null);
        Constants.getInstance().setVideo(null);
        Constants.getInstance().setPicture(null);

        FragmentHelper.beginTransactionToFragment(R.id.frameLayoutContainer, "preview", getSupportFragmentManager(), previewContentFragment);

        baseCameraFragment = null;
        Constants.getInstance().setPictureFile(picture);
        previewContentFragment.showContent();
    }

    /**
     * Video path: clears both picture fields so the preview sees only the video file and its Uri.
     */
    private void initiatePreviewFragment(File video, Uri videoUri) {
        preparePreviewFragmentInner();
        Constants.getInstance().setPicture(null);
        Constants.getInstance().setPictureFile(null);

        FragmentHelper.beginTransactionToFragment(R.id.frameLayoutContainer, "preview", getSupportFragmentManager(), previewContentFragment);
        baseCameraFragment = null;
        Constants.getInstance().setVideo(video);
        Constants.getInstance().setVideoUri(videoUri);
        previewContentFragment.showContent();
    }

    /**
     * Captured photo path: the byte array replaces any file or video, and the transaction plus
     * showContent go through runOnUiThread, so they run on the UI thread whichever thread delivers
     * the photo callback.
     */
    private void initiatePreviewFragment(final byte[] picture) {
        preparePreviewFragmentInner();
        Constants.getInstance().setVideoUri(null);
        Constants.getInstance().setVideo(null);
        Constants.getInstance().setPictureFile(null);
        Constants.getInstance().setPicture(picture);
        runOnUiThread(new Runnable() {
            public void run() {
                FragmentHelper.beginTransactionToFragment(R.id.frameLayoutContainer, "preview", getSupportFragmentManager(), previewContentFragment);
                previewContentFragment.showContent();
            }
        });
    }

    /**
     * Shows the tab bar and reuses the camera fragment if one exists, calling its
     * onFragmentResume. Otherwise it builds a new one in the mode named by type: "video" gives
     * VIDEO, and any other string gives PHOTO.
     */
    public void initiatePhotoVideoFragment(String type) {
        runOnUiThread(new Runnable() {
            public void run() {
                linearLayoutBottom.setVisibility(View.VISIBLE);
            }
        });
        if (baseCameraFragment == null) {
            baseCameraFragment = new BaseCameraFragment();

            if (type.equals("video"))
                baseCameraFragment.setContentType(ContentType.VIDEO);
            else
                baseCameraFragment.setContentType(ContentType.PHOTO);

            // Only a new fragment needs the bottom margin applied, so the listener is added here
            // and not on reuse.
            linearLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        } else baseCameraFragment.onFragmentResume();

        // The callbacks are attached once per fragment instance; both send the saved media to the
        // preview.
        if (baseCameraFragment.getBaseCameraFragmentListener() == null) {
            baseCameraFragment.setBaseCameraFragmentListener(new BaseCameraFragmentListener() {
                @Override
                public void onVideoSaved(File video, Uri videoUri) {
                    super.onVideoSaved(video, videoUri);

                    initiatePreviewFragment(video, videoUri);
                }

                @Override
                public void onPhotoSaved(byte[] picture) {
                    super.onPhotoSaved(picture);

                    initiatePreviewFragment(picture);

                    try {
                        // Dropping the fragment after a photo makes the next return to the camera
                        // build a new one; the video path does the same inside
                        // initiatePreviewFragment.
                        baseCameraFragment = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }
        // Skipped when the camera already shows, for example on a photo-to-video tab switch, where
        // the mode change reaches the fragment through setContentType.
        if (!current.equals("BaseCameraFragment"))
            FragmentHelper.beginTransactionToFragment(R.id.frameLayoutContainer, type, getSupportFragmentManager(), baseCameraFragment);
        // Cleared because the camera screen has no text field that could hold the keyboard open.
        isKeyboardActive = false;
        current = "BaseCameraFragment";
    }

    /**
     * Marks the status screen as current and shows the tab bar. The status fragment is created
     * once with the intent's colour, which may be null; later visits call onFragmentResume on the
     * same instance.
     */
    public void initiateStatusFragment() {
        runOnUiThread(new Runnable() {
            public void run() {
                linearLayoutBottom.setVisibility(View.VISIBLE);
            }
        });
        current = "StatusFragment";
        if (statusFragment == null) {
            statusFragment = new StatusFragment();
            statusFragment.setColor(color);
            // Registered only on first creation, so setHeight is applied once for the fragment's
            // lifetime.
            linearLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerStatus);
        } else statusFragment.onFragmentResume();

        FragmentHelper.beginTransactionToFragment(R.id.frameLayoutContainer, "text", getSupportFragmentManager(), statusFragment);

    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "PreviewContentFragment Click");
        // An open keyboard is closed first; navigation waits for the next back press.
        if (isKeyboardActive) {
            Log.i(TAG, "isKeyboardActive true");
            View view = this.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            switch (current) {
                case "PreviewContentFragment":
                    Log.i(TAG, "PreviewContentFragment Click");

                    if (previewContentFragment != null) {
                        // While the preview reports focus, back does nothing. Otherwise the
                        // content is cleared and the camera returns in the last mode: PHOTO
                        // reopens photo, and any other type reopens video.
                        if (!previewContentFragment.getFocus()) {
                            previewContentFragment.clearContent();
                            if (contentType == ContentType.PHOTO) {
                                initiatePhotoVideoFragment("photo");
                            } else {
                                initiatePhotoVideoFragment("video");
                            }

                        }
                    }

                    break;
                case "BaseCameraFragment":
                    // From the camera or the status screen, back leaves the activity.
                    finish();
                    break;
                case "StatusFragment":
                    if (statusFragment != null)
                        finish();
                    break;
            }
        }
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns 10 or the intent value accepted in onCreate.
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isKeyboardActive() {
        return isKeyboardActive;
    }

    public void setKeyboardActive(boolean keyboardActive) {
        isKeyboardActive = keyboardActive;
    }
}
