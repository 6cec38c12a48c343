package vn.com.mimenix.androidgcm;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772346;
        public static final int circleCrop = 2130772253;
        public static final int colorScheme = 2130772347;
        public static final int imageAspectRatio = 2130772252;
        public static final int imageAspectRatioAdjust = 2130772251;
        public static final int scopeUris = 2130772348;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131558599;
        public static final int common_google_signin_btn_text_dark_default = 2131558468;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558469;
        public static final int common_google_signin_btn_text_dark_focused = 2131558470;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558471;
        public static final int common_google_signin_btn_text_light = 2131558600;
        public static final int common_google_signin_btn_text_light_default = 2131558472;
        public static final int common_google_signin_btn_text_light_disabled = 2131558473;
        public static final int common_google_signin_btn_text_light_focused = 2131558474;
        public static final int common_google_signin_btn_text_light_pressed = 2131558475;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837690;
        public static final int common_google_signin_btn_icon_dark = 2130837691;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837692;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837693;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837694;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837695;
        public static final int common_google_signin_btn_icon_light = 2130837696;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837697;
        public static final int common_google_signin_btn_icon_light_focused = 2130837698;
        public static final int common_google_signin_btn_icon_light_normal = 2130837699;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837700;
        public static final int common_google_signin_btn_text_dark = 2130837701;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837702;
        public static final int common_google_signin_btn_text_dark_focused = 2130837703;
        public static final int common_google_signin_btn_text_dark_normal = 2130837704;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837705;
        public static final int common_google_signin_btn_text_light = 2130837706;
        public static final int common_google_signin_btn_text_light_disabled = 2130837707;
        public static final int common_google_signin_btn_text_light_focused = 2130837708;
        public static final int common_google_signin_btn_text_light_normal = 2130837709;
        public static final int common_google_signin_btn_text_light_pressed = 2130837710;
        public static final int common_ic_googleplayservices = 2130837711;
        public static final int ic_launcher = 2130837790;
    }

    public static final class id {
        public static final int adjust_height = 2131689558;
        public static final int adjust_width = 2131689559;
        public static final int auto = 2131689541;
        public static final int dark = 2131689539;
        public static final int icon_only = 2131689578;
        public static final int light = 2131689540;
        public static final int none = 2131689502;
        public static final int standard = 2131689579;
        public static final int wide = 2131689580;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492871;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131230887;
        public static final int common_google_play_services_enable_button = 2131230792;
        public static final int common_google_play_services_enable_text = 2131230793;
        public static final int common_google_play_services_enable_title = 2131230794;
        public static final int common_google_play_services_install_button = 2131230795;
        public static final int common_google_play_services_install_text_phone = 2131230796;
        public static final int common_google_play_services_install_text_tablet = 2131230797;
        public static final int common_google_play_services_install_title = 2131230798;
        public static final int common_google_play_services_notification_ticker = 2131230799;
        public static final int common_google_play_services_unknown_issue = 2131230800;
        public static final int common_google_play_services_unsupported_text = 2131230801;
        public static final int common_google_play_services_unsupported_title = 2131230802;
        public static final int common_google_play_services_update_button = 2131230803;
        public static final int common_google_play_services_update_text = 2131230804;
        public static final int common_google_play_services_update_title = 2131230805;
        public static final int common_google_play_services_updating_text = 2131230806;
        public static final int common_google_play_services_updating_title = 2131230807;
        public static final int common_open_on_phone = 2131230809;
        public static final int common_signin_button_text = 2131230810;
        public static final int common_signin_button_text_long = 2131230811;
        public static final int ga_id = 2131231060;
        public static final int gcm_id = 2131231064;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772251, 2130772252, 2130772253};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130772346, 2130772347, 2130772348};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
