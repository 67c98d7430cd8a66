package com.lormeren.smartads;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int isTablet = 2131034118;
    }

    public static final class color {
        private color() {
        }

        public static int white = 2131100604;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int banner_height = 2131165311;
        public static int banner_top = 2131165312;
        public static int close_button_height = 2131165322;
        public static int close_button_width = 2131165323;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int btn_close_fullscreenad = 2131231121;
        public static int button_ads = 2131231127;
        public static int button_ads_default = 2131231128;
        public static int ic_arrow_left_blue = 2131231312;
    }

    public static final class id {
        private id() {
        }

        public static int ad_app_icon = 2131361876;
        public static int ad_attribution = 2131361877;
        public static int ad_call_to_action = 2131361878;
        public static int ad_media = 2131361884;
        public static int applovin_standard = 2131361964;
        public static int body_text_view = 2131362011;
        public static int close_image_button = 2131362079;
        public static int container_advanced = 2131362103;
        public static int container_medium = 2131362105;
        public static int container_medium_app_lovin = 2131362106;
        public static int container_native_ad = 2131362107;
        public static int container_native_ad_app_lovin = 2131362108;
        public static int container_small = 2131362109;
        public static int cta_button = 2131362119;
        public static int icon_image_view = 2131362397;
        public static int imageView = 2131362406;
        public static int imageView2 = 2131362407;
        public static int media_view_container = 2131362775;
        public static int title = 2131363057;
        public static int title_text_view = 2131363058;
        public static int tv_body = 2131363077;
        public static int tv_sub_title = 2131363089;
        public static int tv_title = 2131363090;
    }

    public static final class layout {
        private layout() {
        }

        public static int fullscreenad_fragment = 2131558636;
        public static int native_ads_advanced = 2131558786;
        public static int native_ads_app_lovin_advanced = 2131558787;
        public static int native_ads_app_lovin_medium = 2131558788;
        public static int native_ads_app_lovin_small = 2131558789;
        public static int native_ads_medium = 2131558790;
        public static int native_ads_small = 2131558791;
    }

    public static final class string {
        private string() {
        }

        public static int ad_attribution = 2131951650;
        public static int ok = 2131952129;
        public static int order_canceled = 2131952131;
        public static int order_canceled_info = 2131952132;
        public static int order_error = 2131952133;
        public static int order_error_info = 2131952134;
        public static int purchase_success = 2131952149;
        public static int restore = 2131952152;
        public static int restore_success = 2131952153;
        public static int success = 2131952170;
    }

    public static final class style {
        private style() {
        }

        public static int AdAttribution = 2132017152;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132148230;
    }
}
