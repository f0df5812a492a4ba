package com.briridex.content.generator.utils.photopickerlib;

import android.app.Activity;
import android.content.Intent;

/**
 * The builder BaseCameraFragment uses to open the gallery picker. build() starts PickPhotoActivity
 * for result; the chosen paths come back to the starting activity's onActivityResult under
 * EXTRA_STRING_ARRAY_LIST with request code PICK_REQUEST_CODE.
 */
public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;

    // ThreeWayContentActivity.onActivityResult checks for these two values.
    public static final int PICK_REQUEST_CODE = 10607;
    public static final String EXTRA_STRING_ARRAY_LIST = "extra_string_array_list";

    static final String EXTRA_PICK_MODE = "extra_pick_mode";
    static final String EXTRA_SPAN_COUNT = "extra_span_count";
    static final String EXTRA_TOOLBAR_COLOR = "extra_toolbar_color";

    public static class Builder {
        private Activity activity;
        private int pickMode = MODE_SINGLE_PICK;
        private int spanCount = 3;
        private String toolbarColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /**
         * A colour string Color.parseColor understands, e.g. "#FF8800"; null keeps the default.
         */
        public Builder toolbarColor(String toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public PickConfig build() {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            intent.putExtra(EXTRA_PICK_MODE, pickMode);
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
            return new PickConfig();
        }
    }
}
