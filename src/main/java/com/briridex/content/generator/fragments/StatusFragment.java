/*
 * Lets the user type a text status on a coloured background and publishes it by storing type TEXT
 * and the text in Constants before finishing the activity. setColor must be called before the view
 * is created, because onViewCreated parses that string for the top bar. On creation,
 * onFragmentResume focuses the editor and asks for the keyboard. setHeight sizes the editor from
 * the display height and the bottom margin kept in Constants, both then and on each resume. The
 * send label's colour acts as the enabled state: the keyboard send action and the button both
 * require it to be white.
 */
package com.briridex.content.generator.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.briridex.content.generator.R;
import com.briridex.content.generator.activities.ThreeWayContentActivity;
import com.briridex.content.generator.utils.Constants;
import com.briridex.content.generator.utils.ContentType;
import com.briridex.ui.edittext.OpenSansLight;
import com.briridex.ui.edittext.listeners.EditTextOnBackPressedListener;

public class StatusFragment extends Fragment
        implements View.OnClickListener {

    private static final String TAG = "StatusFragment";

    private OpenSansLight editText;
    private TextView textViewSend;
    private RelativeLayout relativeLayoutTop;
    /**
     * Must be a string Color.parseColor accepts, for example "#RRGGBB". Otherwise inflating the
     * view fails at the top bar.
     */
    private String color;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A margin of 0 means no measurement is stored yet, so the editor keeps its layout height.
        if (Constants.getInstance().getBottomMargin() != 0) {
            setHeight();
        }
    }

    private boolean isEditTextFocused = false;
    /**
     * Same back-press gate as the preview screen: 2 lets the next press act and drops the value to
     * 1, and 1 only restores 2.
     */
    private int count = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);

        textViewSend = view.findViewById(R.id.textViewSend);
        // Starts white, so send is enabled before any text change recolours it.
        textViewSend.setTextColor(Color.WHITE);
        textViewSend.setOnClickListener(this);

        editText = view.findViewById(R.id.editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // An unspecified action only hides the keyboard. Send publishes only for non-empty
                // text with a white label. Returning true consumes every action.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (editText != null) {
                        // The untrimmed emptiness check passes for "  ", but the watcher has
                        // greyed the label, so blank text is never sent.
                        if (!editText.getText().toString().isEmpty() && textViewSend.getCurrentTextColor() == Color.WHITE) {

                            ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                                    new ImmutableMap.Builder<String, String>()
                                            .put("content_type", "add_status")
                                            .put("item_id", "send_post")
                                            .build());

                            Constants.getInstance().setType(ContentType.TEXT);
                            Constants.getInstance().setText(editText.getText().toString());
                            getActivity().finish();
                        }
                    }
                }

                return true;
            }
        });

        // Send is white when there is non-blank text, grey otherwise
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {

                // Recolouring is posted to the main looper, so it runs after the current text
                // change finishes rather than inside the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (!text.toString().trim().isEmpty()) {
                            textViewSend.setTextColor(Color.WHITE);
                        } else {
                            textViewSend.setTextColor(Color.LTGRAY);
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        relativeLayoutTop = view.findViewById(R.id.relativeLayoutTop);
        // Needs setColor to have been called first.
        relativeLayoutTop.setBackgroundColor(Color.parseColor(color));

        // Unlike the preview screen, no branch here navigates elsewhere. Unfocused back at count 2
        // hands the press to the activity.
        EditTextOnBackPressedListener editTextOnBackPressedListener = new EditTextOnBackPressedListener() {
            @Override
            public void onBackPressed() {

                if (!isEditTextFocused && count == 2) {
                    getActivity().onBackPressed();
                    count--;
                } else if (count == 2) {
                    removeEditTextFocus(editText);
                    count--;
                } else if (count == 1) {
                    count = 2;
                }
            }
        };

        editText.setEditTextOnBackPressedListener(editTextOnBackPressedListener);
        // The flag follows real focus changes, so focus lost by any route also updates the back
        // gate.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isEditTextFocused = hasFocus;
            }
        });

        onFragmentResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the cursor and keyboard and restores the hint only when nothing was typed.
     */
    public void removeEditTextFocus(View view) {

        editText.setCursorVisible(false);
        editText.clearFocus();

        if (!editText.getText().toString().isEmpty()) {
            editText.setHint("");
        } else {
            editText.setHint(getActivity().getResources().getString(R.string.txt_hint));
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        isEditTextFocused = false;
    }

    /**
     * Touch-mode focusability is enabled before requestFocus so the request succeeds on touch
     * devices. SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    public void onFragmentResume() {

        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            // Only resizes once a bottom margin has been recorded.
            if (Constants.getInstance().getBottomMargin() != 0) {
                setHeight();
            }
        }
    }

    // Stretches the edit text over the screen height left between the top bar and the bottom margin
    public void setHeight() {
        if (editText != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            // The bottom margin keeps the editor clear of the area reserved below it.
            layoutParams.setMargins(0, 0, 0, Constants.getInstance().getBottomMargin());

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // For example, a 1920-pixel display with a 300 margin and a 150-pixel top bar gives
            // 1920 - (300 + 150) = 1470. The top bar height is a pixel value only when the layout
            // gives it an exact size.
            layoutParams.height = metrics.heightPixels - (Constants.getInstance().getBottomMargin() + relativeLayoutTop.getLayoutParams().height);
            editText.setLayoutParams(layoutParams);
        }
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        // Back logs a "back" event and finishes without writing anything to Constants.
        if (view.getId() == R.id.imageViewBack) {
            ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                    new ImmutableMap.Builder<String, String>()
                            .put("content_type", "add_status")
                            .put("item_id", "back")
                            .build());

            getActivity().finish();
        } else if (view.getId() == R.id.textViewSend) {
            if (editText != null) {
                // Same gate as the keyboard send action: non-empty text and a white label.
                if (!editText.getText().toString().isEmpty() && textViewSend.getCurrentTextColor() == Color.WHITE) {

                    ((ThreeWayContentActivity) getActivity()).firebaseAnalyticsWrapper.logEvent("select_content",
                            new ImmutableMap.Builder<String, String>()
                                    .put("content_type", "add_status")
                                    .put("item_id", "send_post")
                                    .build());

                    Constants.getInstance().setType(ContentType.TEXT);
                    Constants.getInstance().setText(editText.getText().toString());
                    getActivity().finish();
                }
            }
        }


    }

}
