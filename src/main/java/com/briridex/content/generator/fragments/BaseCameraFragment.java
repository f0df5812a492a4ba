/*
 * Runs a camera screen on a CameraView: it takes a photo or records a video capped at the host's
 * duration, and hands the result to an optional BaseCameraFragmentListener. onViewCreated sets up
 * the camera and the click handling, and onClick dispatches each tap by view id. The capture
 * button's tag holds the mode state ("photo", "video" or "stop"). While recording, a Timer drives
 * a countdown label and a delayed autoStop runnable ends the recording; stopVideoRecording cancels
 * both. The host activity must be a ThreeWayContentActivity, because clicks, the countdown and
 * autoStop cast to it.
 */
package com.briridex.content.generator.fragments;

import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.google.common.collect.ImmutableMap;
import com.briridex.content.generator.R;
import com.briridex.content.generator.activities.ThreeWayContentActivity;
import com.briridex.content.generator.listeners.BaseCameraFragmentListener;
import com.briridex.content.generator.utils.Constants;
import com.briridex.content.generator.utils.ContentType;
import com.briridex.content.generator.utils.FlashType;
import com.briridex.content.generator.utils.photopickerlib.PickConfig;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BaseCameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used by the Log.i calls in the camera callbacks.
     */
    private static final String TAG = "BaseCameraFragment";

    private CameraView cameraView;
    private Animation fadeOut;
    /**
     * onViewCreated reads this to choose the capture button's starting tag, so setContentType
     * called before the view exists only stores the value.
     */
    private ContentType contentType = ContentType.PHOTO;
    /**
     * Tracks the value last passed to cameraView.setFlash: AUTO goes with 2, which onViewCreated
     * sets at start, ON with 1 and OFF with 0.
     */
    private FlashType flashType = FlashType.AUTO;
    // 0 = back camera, 1 = front camera
    private int facing = 0;
    private RelativeLayout relativeLayoutBottomControls;
    private ImageView imageViewBack, imageViewCapture, imageViewSwitchCamera, imageViewFlash, imageViewChooseFromGallery;
    private TextView textViewVideoCountdown;
    /**
     * Milliseconds elapsed in the current recording. Each timer tick adds 1000 on the main thread,
     * and stopVideoRecording resets it to 0.
     */
    private long passed = 0;
    /**
     * A new Timer is created for each recording and is cancelled in stopVideoRecording.
     */
    private Timer timer;
    /**
     * Kept as a field so stopVideoRecording can remove the pending auto-stop from cameraView.
     */
    private Runnable autoStop;
    private BaseCameraFragmentListener baseCameraFragmentListener;
    /**
     * Set true when recording starts and false in stopVideoRecording; setContentType(PHOTO) checks
     * it to end a recording still running.
     */
    private boolean isRecording = false;
    /**
     * While true, onPause leaves the camera running; stopPreview clears it.
     */
    private boolean isPhotoTaken = false;

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            cameraView.start();
            try {
                if (Constants.getInstance().getBottomMargin() != 0) {
                    setBottomMargin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onPause() {
        // cameraView is null until onViewCreated has run, hence the null check.
        if (cameraView != null) {
            if (!isPhotoTaken) {
                cameraView.stop();
            }
        }
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_base_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One animation is shared by the switch, gallery and capture buttons. When it ends, for
        // any of them, the switch-camera listener is attached again after 500 ms. That pairs with
        // onClick removing the listener, so the camera cannot be flipped again until the fade plus
        // 500 ms has passed.
        fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageViewSwitchCamera.setOnClickListener(BaseCameraFragment.this);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        cameraView = view.findViewById(R.id.cameraView);
        cameraView.setZoom(1);
        // Flash 2 matches the starting flashType of AUTO, following the cycle in onClick.
        cameraView.setFlash(2);
        cameraView.setMethod(1);
        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened() {
                super.onCameraOpened();
                android.util.Log.i(TAG, "onCameraOpened()");
            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();
                android.util.Log.i(TAG, "onCameraClosed()");
            }

            @Override
            public void onPictureTaken(final byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // The controls are hidden on the UI thread, while the listener below is called
                // directly on the thread that delivered the callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearLayout();
                    }
                });
                // Without a listener, the photo bytes are only logged and then dropped.
                if (baseCameraFragmentListener != null) {
                    baseCameraFragmentListener.onPhotoSaved(jpeg);
                }
                android.util.Log.i(TAG, "onPictureTaken(byte[])");
            }

            @Override
            public void onPictureTaken(YuvImage yuv) {
                super.onPictureTaken(yuv);
                android.util.Log.i(TAG, "onPictureTaken(YuvImage)");
            }

            @Override
            public void onVideoTaken(final File video) {
                super.onVideoTaken(video);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearLayout();
                    }
                });
                if (baseCameraFragmentListener != null) {
                    baseCameraFragmentListener.onVideoSaved(video, Uri.fromFile(video));
                }
                android.util.Log.i(TAG, "onVideoTaken(File)");
            }
        });

        relativeLayoutBottomControls = view.findViewById(R.id.relativeLayoutBottomControls);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewCapture = view.findViewById(R.id.imageViewCapture);
        imageViewSwitchCamera = view.findViewById(R.id.imageViewSwitchCamera);
        imageViewFlash = view.findViewById(R.id.imageViewFlash);
        imageViewChooseFromGallery = view.findViewById(R.id.imageViewChooseFromGallery);
        textViewVideoCountdown = view.findViewById(R.id.textViewVideoCountdown);

        imageViewBack.setOnClickListener(this);
        imageViewChooseFromGallery.setOnClickListener(this);
        imageViewCapture.setOnClickListener(this);
        imageViewSwitchCamera.setOnClickListener(this);

        imageViewFlash.setVisibility(View.GONE);

        // The capture button's tag is what onClick reads. Calling setContentType(VIDEO) here also
        // hides the gallery button and sets the video icon.
        if (contentType == ContentType.VIDEO) {
            setContentType(ContentType.VIDEO);
            imageViewCapture.setTag("video");
        } else {
            imageViewCapture.setTag("photo");
        }

    }

    @Override
    public void onClick(View view) {
        // Each branch logs a select_content event through the host activity; content_type is
        // add_video in video mode and add_photo otherwise.
        if (view.getId() == R.id.imageViewBack) {
            if (contentType == ContentType.VIDEO) {
                ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                        .put("content_type", "add_video")
                        .put("item_id", "back")
                        .build());
            } else {
                ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                        .put("content_type", "add_photo")
                        .put("item_id", "back")
                        .build());
            }
            getActivity().finish();
        } else if (view.getId() == R.id.imageViewSwitchCamera) {
            // The listener is removed until the fadeOut end handler puts it back, which blocks
            // double taps during the switch.
            imageViewSwitchCamera.setOnClickListener(null);
            imageViewSwitchCamera.startAnimation(fadeOut);

            if (contentType == ContentType.VIDEO) {
                ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                        .put("content_type", "add_video")
                        .put("item_id", "change_camera")
                        .build());
            } else {
                ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                        .put("content_type", "add_photo")
                        .put("item_id", "change_camera")
                        .build());
            }
            // facing flips between 0 (back) and 1 (front); onFragmentResume resets it to 0.
            if (facing == 0) {
                facing = 1;
            } else {
                facing = 0;
            }
            cameraView.setFacing(facing);
        } else if (view.getId() == R.id.imageViewFlash) {
            // The flash cycles AUTO → ON → OFF → AUTO. Each case logs the state being left, then
            // sets the icon and camera value for the next state.
            switch (flashType) {
                case AUTO:
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                            .put("content_type", "add_photo")
                            .put("item_id", "flash_auto")
                            .build());
                    imageViewFlash.setImageResource(R.drawable.ic_camera_flash);
                    cameraView.setFlash(1);
                    flashType = FlashType.ON;
                    break;
                case ON:
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                            .put("content_type", "add_photo")
                            .put("item_id", "flash_on")
                            .build());
                    imageViewFlash.setImageResource(R.drawable.ic_camera_flash_off);
                    cameraView.setFlash(0);
                    flashType = FlashType.OFF;
                    break;
                case OFF:
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                            .put("content_type", "add_photo")
                            .put("item_id", "flash_off")
                            .build());
                    imageViewFlash.setImageResource(R.drawable.ic_camera_flash_auto);
                    cameraView.setFlash(2);
                    flashType = FlashType.AUTO;
                    break;
            }
        } else if (view.getId() == R.id.imageViewChooseFromGallery) {
            ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content", new ImmutableMap.Builder()
                    .put("content_type", "add_photo")
                    .put("item_id", "gallery")
                    .build());
            imageViewChooseFromGallery.startAnimation(fadeOut);
            // Builds a single-pick gallery picker with 3 columns, tinted with the host activity's
            // color.
            new PickConfig.Builder(getActivity())
                    .pickMode(PickConfig.MODE_SINGLE_PICK)
                    .spanCount(3)
                    .toolbarColor(((ThreeWayContentActivity) getActivity()).getColor())
                    .build();
        } else if (view.getId() == R.id.imageViewCapture) {
            imageViewCapture.startAnimation(fadeOut);
            // In photo mode the result arrives asynchronously in onPictureTaken(byte[]).
            if (contentType == ContentType.PHOTO) {
                cameraView.captureImage();
            } else {
                // A tag of "video" means idle, so this tap starts recording; any other tag
                // ("stop") means this tap ends it.
                if (imageViewCapture.getTag().equals("video")) {
                    textViewVideoCountdown.setVisibility(View.VISIBLE);
                    cameraView.startRecordingVideo();
                    imageViewSwitchCamera.setVisibility(View.GONE);
                    isRecording = true;

                    // The first tick fires after 1000 ms, then every 1000 ms. TimerTask runs on
                    // the Timer's own thread, so each tick posts its work to the main looper; that
                    // keeps passed and the label touched only on the main thread.
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Example with a 15 second duration: the first tick gives
                                        // 15000 − 1000 = 14000 ms remaining, which is 0 minutes
                                        // and 14 % 60 = 14 seconds, shown as "00:14". After 15
                                        // ticks it shows "00:00". Any exception here, such as one
                                        // from getActivity after detach, is printed.
                                        passed += 1000;
                                        textViewVideoCountdown.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                                TimeUnit.MILLISECONDS.toMinutes(1000 * ((ThreeWayContentActivity) getActivity()).getVideoDuration() - passed) % TimeUnit.HOURS.toMinutes(1),
                                                TimeUnit.MILLISECONDS.toSeconds(1000 * ((ThreeWayContentActivity) getActivity()).getVideoDuration() - passed) %
                                                        TimeUnit.MINUTES.toSeconds(1)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);

                    // This stops the recording once getVideoDuration() seconds have passed. A
                    // recording stopped before then removes it in stopVideoRecording.
                    cameraView.postDelayed(autoStop = new Runnable() {
                        @Override
                        public void run() {
                            // This runs only if the fragment is still in video mode and the button
                            // still shows stop; a mode change or a manual stop in the meantime
                            // turns it into a no-op.
                            if (contentType == ContentType.VIDEO && imageViewCapture.getTag().equals("stop")) {
                                stopVideoRecording();
                                imageViewCapture.setImageResource(R.drawable.ic_video_circle);
                                imageViewCapture.setTag("video");
                            }
                        }
                    }, 1000 * ((ThreeWayContentActivity) getActivity()).getVideoDuration());

                    // The tag changes only after the timer and auto-stop are scheduled, so the
                    // next tap takes the stop branch.
                    imageViewCapture.setImageResource(R.drawable.ic_video_circle_stop);
                    imageViewCapture.setTag("stop");
                } else {
                    // A manual stop puts the button back to its idle video state, just as autoStop
                    // does.
                    stopVideoRecording();
                    imageViewCapture.setImageResource(R.drawable.ic_video_circle);
                    imageViewCapture.setTag("video");
                }
            }
        }
    }

    /**
     * Hides the capture, back, switch and gallery buttons once a photo or video has been taken.
     * setContentType, reached through onFragmentResume, shows capture, back and switch again, and
     * shows gallery again in photo mode only.
     */
    public void clearLayout() {
        imageViewCapture.setVisibility(View.GONE);
        imageViewBack.setVisibility(View.GONE);
        imageViewSwitchCamera.setVisibility(View.GONE);
        imageViewChooseFromGallery.setVisibility(View.GONE);
    }

    /**
     * Views that are still null are skipped, so this is safe to call before onViewCreated. The
     * mode-specific part needs all four views, including imageViewFlash, to be non-null. Switching
     * to PHOTO ends an active recording first, while switching to VIDEO leaves recording state
     * alone.
     */
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
        if (imageViewCapture != null) {
            if (imageViewCapture.getVisibility() == View.GONE) {
                imageViewCapture.setVisibility(View.VISIBLE);
            }
        }
        if (imageViewBack != null) {
            if (imageViewBack.getVisibility() == View.GONE) {
                imageViewBack.setVisibility(View.VISIBLE);
            }
        }
        if (imageViewSwitchCamera != null) {
            if (imageViewSwitchCamera.getVisibility() == View.GONE) {
                imageViewSwitchCamera.setVisibility(View.VISIBLE);
            }
        }
        if (this.contentType != null && imageViewFlash != null && imageViewCapture != null && imageViewChooseFromGallery != null
                && this.contentType == ContentType.PHOTO) {
            if (isRecording) {
                stopVideoRecording();
            }
            imageViewCapture.setTag("photo");
            imageViewCapture.setImageResource(R.drawable.ic_camera_full_circle);
            imageViewChooseFromGallery.setVisibility(View.VISIBLE);
        } else if (this.contentType != null && imageViewFlash != null && imageViewCapture != null && imageViewChooseFromGallery != null
                && this.contentType == ContentType.VIDEO) {
            imageViewCapture.setTag("video");
            imageViewCapture.setImageResource(R.drawable.ic_video_circle);
            imageViewChooseFromGallery.setVisibility(View.GONE);
        }
    }

    public void setBottomMargin() {
        if (relativeLayoutBottomControls != null) {
            // The cast requires the controls' parent to give FrameLayout.LayoutParams; any other
            // parent type throws ClassCastException, which onResume catches and prints.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relativeLayoutBottomControls.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, Constants.getInstance().getBottomMargin());
            relativeLayoutBottomControls.setLayoutParams(layoutParams);
            relativeLayoutBottomControls.setVisibility(View.VISIBLE);
        }
    }

    public BaseCameraFragmentListener getBaseCameraFragmentListener() {
        return baseCameraFragmentListener;
    }

    /**
     * The listener receives onPhotoSaved with JPEG bytes and onVideoSaved with the file and its
     * Uri; null means results are only logged.
     */
    public void setBaseCameraFragmentListener(BaseCameraFragmentListener baseCameraFragmentListener) {
        this.baseCameraFragmentListener = baseCameraFragmentListener;
    }

    /**
     * This resets the camera to the back one and reapplies the current mode, which makes visible
     * again any controls clearLayout hid.
     */
    public void onFragmentResume() {
        facing = 0;
        // facing is reset before setFacing so that the next switch tap flips to the front camera.
        cameraView.setFacing(facing);
        if (contentType == ContentType.VIDEO) {
            setContentType(ContentType.VIDEO);
        } else {
            setContentType(ContentType.PHOTO);
        }
    }

    /**
     * passed goes back to 0 so the next recording's countdown starts from the full duration, and
     * the pending auto-stop is dropped so it cannot stop a later recording.
     */
    public void stopVideoRecording() {
        isRecording = false;
        if (timer != null) {
            // timer is null if no recording has started yet. Cancelling stops future ticks, but a
            // tick already posted to the main looper can still run once.
            timer.cancel();
        }
        cameraView.removeCallbacks(autoStop);
        passed = 0;
        textViewVideoCountdown.setVisibility(View.GONE);
        imageViewSwitchCamera.setVisibility(View.VISIBLE);
        // The recorded file is delivered later through onVideoTaken, which hides the controls and
        // notifies the listener.
        cameraView.stopRecordingVideo();
    }

    /**
     * True from the tap that starts a recording until stopVideoRecording runs, whether that is
     * called manually, by autoStop, or by a switch to photo mode.
     */
    public boolean isRecording() {
        return isRecording;
    }

    public void stopPreview() {
        // Clearing isPhotoTaken makes the next onPause stop the camera again.
        cameraView.stop();
        isPhotoTaken = false;
    }
}
