package nokta.lib.analytics;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130903119;
        public static final int circleCrop = 2130903143;
        public static final int colorScheme = 2130903165;
        public static final int imageAspectRatio = 2130903272;
        public static final int imageAspectRatioAdjust = 2130903273;
        public static final int scopeUris = 2130903439;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131034185;
        public static final int common_google_signin_btn_text_dark_default = 2131034186;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034187;
        public static final int common_google_signin_btn_text_dark_focused = 2131034188;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034189;
        public static final int common_google_signin_btn_text_light = 2131034190;
        public static final int common_google_signin_btn_text_light_default = 2131034191;
        public static final int common_google_signin_btn_text_light_disabled = 2131034192;
        public static final int common_google_signin_btn_text_light_focused = 2131034193;
        public static final int common_google_signin_btn_text_light_pressed = 2131034194;
        public static final int common_google_signin_btn_tint = 2131034195;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131165368;
        public static final int common_google_signin_btn_icon_dark = 2131165369;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165370;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165371;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165372;
        public static final int common_google_signin_btn_icon_disabled = 2131165373;
        public static final int common_google_signin_btn_icon_light = 2131165374;
        public static final int common_google_signin_btn_icon_light_focused = 2131165375;
        public static final int common_google_signin_btn_icon_light_normal = 2131165376;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165377;
        public static final int common_google_signin_btn_text_dark = 2131165378;
        public static final int common_google_signin_btn_text_dark_focused = 2131165379;
        public static final int common_google_signin_btn_text_dark_normal = 2131165380;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165381;
        public static final int common_google_signin_btn_text_disabled = 2131165382;
        public static final int common_google_signin_btn_text_light = 2131165383;
        public static final int common_google_signin_btn_text_light_focused = 2131165384;
        public static final int common_google_signin_btn_text_light_normal = 2131165385;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165386;
        public static final int googleg_disabled_color_18 = 2131165397;
        public static final int googleg_standard_color_18 = 2131165398;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131230750;
        public static final int adjust_width = 2131230751;
        public static final int auto = 2131230763;
        public static final int dark = 2131230828;
        public static final int icon_only = 2131230888;
        public static final int light = 2131230963;
        public static final int none = 2131231032;
        public static final int standard = 2131231176;
        public static final int wide = 2131231396;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131296263;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689503;
        public static final int common_google_play_services_enable_button = 2131689531;
        public static final int common_google_play_services_enable_text = 2131689532;
        public static final int common_google_play_services_enable_title = 2131689533;
        public static final int common_google_play_services_install_button = 2131689534;
        public static final int common_google_play_services_install_text = 2131689535;
        public static final int common_google_play_services_install_title = 2131689536;
        public static final int common_google_play_services_notification_ticker = 2131689538;
        public static final int common_google_play_services_unknown_issue = 2131689539;
        public static final int common_google_play_services_unsupported_text = 2131689540;
        public static final int common_google_play_services_update_button = 2131689541;
        public static final int common_google_play_services_update_text = 2131689542;
        public static final int common_google_play_services_update_title = 2131689543;
        public static final int common_google_play_services_updating_text = 2131689544;
        public static final int common_google_play_services_wear_update_text = 2131689545;
        public static final int common_open_on_phone = 2131689546;
        public static final int common_signin_button_text = 2131689547;
        public static final int common_signin_button_text_long = 2131689548;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = {2130903143, 2130903272, 2130903273};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130903119, 2130903165, 2130903439};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
