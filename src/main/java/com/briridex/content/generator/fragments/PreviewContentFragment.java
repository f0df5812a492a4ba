/*
 * Previews a captured photo, a picked image file or a recorded video with an optional caption, and
 * hands the result back through the shared Constants singleton. onViewCreated wires the touch and
 * back handlers, then calls showContent when Constants already holds a source; showContent resets
 * the views through clearContent and shows one source: video first, then picture bytes, then
 * picture file. Send writes the content type and caption into Constants and finishes the activity.
 * The back arrow clears the preview and asks ThreeWayContentActivity to reopen the photo or video
 * capture fragment. The edit text's touch listener and its back-press listener share the
 * isEditTextFocused flag and the count field.
 */
package com.briridex.content.generator.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.collect.ImmutableMap;
import com.briridex.content.generator.R;
import com.briridex.content.generator.activities.ThreeWayContentActivity;
import com.briridex.content.generator.utils.Constants;
import com.briridex.content.generator.utils.ContentType;
import com.briridex.ui.edittext.OpenSansSemiBold;
import com.briridex.ui.edittext.listeners.EditTextOnBackPressedListener;
import com.briridex.ui.image.GlideHelper;

public class PreviewContentFragment extends Fragment implements View.OnClickListener {

    private VideoView videoView;
    private ImageView imageView;
    private TextView textViewSend;
    private EditTextOnBackPressedListener editTextOnBackPressedListener;
    /**
     * Set true by the edit text's touch listener and false only by removeEditTextFocus; getFocus
     * exposes it to the host.
     */
    private boolean isEditTextFocused = false;
    private OpenSansSemiBold editText;
    private ImageView imageViewBack;

    /**
     * Back-press gate: at 2 the next press acts and drops the value to 1, and at 1 the next press
     * only restores 2. With the caption focused, press one drops focus, press two does nothing,
     * and press three leaves the screen.
     */
    private int count = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayoutCameraPreview);

        // Tapping anywhere outside the caption while it is focused drops focus and hides the
        // keyboard. Returning false lets the layout's children still receive the touch.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The raw touch point is tested against the caption's global visible
                    // rectangle, so taps inside the caption keep focus.
                    if (editText.isFocused()) {
                        Rect outRect = new Rect();
                        editText.getGlobalVisibleRect(outRect);

                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            // The touched layout's window token is the one used to hide the
                            // keyboard.
                            removeEditTextFocus(view);
                        }
                    }
                }
                return false;
            }
        });

        videoView = view.findViewById(R.id.videoView);
        imageView = view.findViewById(R.id.imageView);
        textViewSend = view.findViewById(R.id.textViewSend);
        textViewSend.setOnClickListener(this);

        editText = view.findViewById(R.id.editText);

        // Back presses step through: leave the screen, drop edit focus, reset the counter
        editTextOnBackPressedListener = new EditTextOnBackPressedListener() {
            @Override
            public void onBackPressed() {

                Log.i("ThreeWayContentActivity", "EditText onBackPressed");

                // Walk-through with count 2: not focused leaves via the activity, focused drops
                // focus. Either way the next press only resets the count.
                if (!isEditTextFocused && count == 2) {
                    getActivity().onBackPressed();
                    count--;
                } else if (count == 2) {
                    removeEditTextFocus(editText);
                    count--;
                } else if (count == 1) {
                    count = 2;
                } else {

                    clearContent();

                    // Requires the host to be ThreeWayContentActivity; PHOTO reopens the "photo"
                    // fragment and any other type reopens "video".
                    if (((ThreeWayContentActivity) getActivity()).getContentType() == ContentType.PHOTO) {
                        ((ThreeWayContentActivity) getActivity()).initiatePhotoVideoFragment("photo");
                    } else {
                        ((ThreeWayContentActivity) getActivity()).initiatePhotoVideoFragment("video");
                    }
                }
            }
        };

        // Returns false so the edit text still handles the touch itself, for example placing the
        // cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                isEditTextFocused = true;
                // A fresh touch re-arms the back gate, so the first back press after typing drops
                // focus instead of leaving.
                count = 2;

                // The back listener is attached only on the first touch, and later touches reuse
                // it.
                if (editText.getEditTextOnBackPressedListener() == null)
                    editText.setEditTextOnBackPressedListener(editTextOnBackPressedListener);

                editText.requestFocus();
                editText.setCursorVisible(true);

                // The hint is cleared while editing; removeEditTextFocus restores it only if the
                // caption is still empty.
                editText.setHint("");

                return false;
            }
        });

        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);


        // Shows a preview when picture bytes or a picture file exist, or when only a video URI
        // exists and the video is not already playing. For example, a null picture plus a set URI
        // with an idle video view leads to showContent.
        if ((Constants.getInstance().getPicture() == null &&
                Constants.getInstance().getVideoUri() != null && !videoView.isPlaying()) ||
                Constants.getInstance().getPicture() != null || Constants.getInstance().getPictureFile() != null) {

            showContent();
        }
    }

    /**
     * Playback starts only once the player is prepared, then loops at full volume with no media
     * controller.
     */
    private void playVideo() {

        videoView.setVideoURI(Constants.getInstance().getVideoUri());
        videoView.setMediaController(null);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(1f, 1f);

                videoView.start();
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It hides every control, empties
     * the caption, detaches the image and stops the video.
     */
    public void clearContent() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                imageViewBack.setVisibility(View.GONE);

                editText.setVisibility(View.GONE);
                editText.setText("");
                textViewSend.setVisibility(View.GONE);

                imageView.setVisibility(View.GONE);
                // Resource id 0 clears the drawable.
                imageView.setImageResource(0);

                videoView.setVisibility(View.GONE);
                videoView.stopPlayback();
            }
        });
    }

    /**
     * Does nothing when the fragment is detached. The reset runnable is queued before the source
     * runnable, so clearContent's hiding runs first and the chosen media view is made visible
     * afterwards.
     */
    public void showContent() {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearContent();

                    imageViewBack.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    textViewSend.setVisibility(View.VISIBLE);
                }
            });

            // The video branch needs both the URI and getVideo to be non-null. It wins over any
            // picture that is also set.
            if (Constants.getInstance().getVideoUri() != null && videoView != null &&
                    Constants.getInstance().getVideoUri() != null &&
                    Constants.getInstance().getVideo() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);

                        playVideo();
                    }
                });

            } else if (imageView != null && Constants.getInstance().getPicture() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);

                        // Picture bytes go through GlideHelper with the BYTE source type into the
                        // image view.
                        new GlideHelper.Builder()
                                .fragment(PreviewContentFragment.this)
                                .activity(getActivity())
                                .object(Constants.getInstance().getPicture())
                                .target(imageView)
                                .sourceType(GlideHelper.SourceType.BYTE)
                                .build()
                                .loadImage();
                    }
                });

            } else if (imageView != null && Constants.getInstance().getPictureFile() != null) {

                // This branch sets visibility directly rather than posting to the UI thread, so it
                // must run on the UI thread.
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);

                // Load once the image view has been laid out, then stop listening
                imageView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                new GlideHelper.Builder()
                                        .activity(getActivity())
                                        .fragment(PreviewContentFragment.this)
                                        .sourceType(GlideHelper.SourceType.FILE)
                                        .target(imageView)
                                        .object(Constants.getInstance().getPictureFile())
                                        .build()
                                        .loadImage();

                                // Without removing the listener, every later layout pass would
                                // reload the file.
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    public boolean getFocus() {
        return isEditTextFocused;
    }

    /**
     * Caller supplies the view whose window token hides the keyboard. Focus moves to whichever
     * media view is visible, so the caption does not immediately regain it.
     */
    public void removeEditTextFocus(View view) {

        editText.setCursorVisible(false);
        editText.clearFocus();

        if (imageView.getVisibility() == View.VISIBLE)
            imageView.requestFocus();
        else if (videoView.getVisibility() == View.VISIBLE)
            videoView.requestFocus();

        if (!editText.getText().toString().isEmpty()) {
            editText.setHint("");
        } else {
            editText.setHint(getActivity().getResources().getString(R.string.txt_hint));
        }

        // The flag is cleared last, so the back gate sees the caption as unfocused from the next
        // press.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        isEditTextFocused = false;
    }

    @Override
    public void onClick(View view) {
        // The back arrow discards the preview and returns to capture, choosing the fragment from
        // the activity's content type as the back-press handler does.
        if (view.getId() == R.id.imageViewBack) {

            clearContent();

            if (((ThreeWayContentActivity) getActivity()).getContentType() == ContentType.PHOTO) {
                ((ThreeWayContentActivity) getActivity()).initiatePhotoVideoFragment("photo");
            } else {
                ((ThreeWayContentActivity) getActivity()).initiatePhotoVideoFragment("video");
            }

        } else if (view.getId() == R.id.textViewSend) {
            // Send is accepted for picture bytes or a picture file. For video it is accepted only
            // while the video is playing at the moment of the tap.
            if ((Constants.getInstance().getPicture() == null &&
                    Constants.getInstance().getVideoUri() != null &&
                    videoView.isPlaying()) ||
                    Constants.getInstance().getPicture() != null ||
                    Constants.getInstance().getPictureFile() != null) {

                // Precedence is picture bytes (PHOTO), then picture file (GALLERY), then video
                // (VIDEO). The first two both log "add_photo" and the last logs "add_video".
                if (Constants.getInstance().getPicture() != null) {
                    Constants.getInstance().setType(ContentType.PHOTO);
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                            new ImmutableMap.Builder<String, String>()
                                    .put("content_type", "add_photo")
                                    .put("item_id", "send_post")
                                    .build());
                } else if (Constants.getInstance().getPictureFile() != null) {
                    Constants.getInstance().setType(ContentType.GALLERY);
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                            new ImmutableMap.Builder<String, String>()
                                    .put("content_type", "add_photo")
                                    .put("item_id", "send_post")
                                    .build());
                } else {
                    Constants.getInstance().setType(ContentType.VIDEO);
                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                            new ImmutableMap.Builder<String, String>()
                                    .put("content_type", "add_video")
                                    .put("item_id", "send_post")
                                    .build());
                }

                // The caption is stored only when non-empty, so an empty caption leaves Constants'
                // text unchanged.
                if (editText != null) {
                    if (!editText.getText().toString().isEmpty())
                        Constants.getInstance().setText(editText.getText().toString());
                }

                // Finishing the activity hands the stored type and text to whatever reads
                // Constants next.
                getActivity().finish();
            }
        }
    }
}
