package com.lormeren.appengine;

public final class R {
    private R() {
    }

    public static final class id {
        public static int progressBar = 2131362906;
        public static int PrivacyWebView = 2131361808;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_initial_consent = 2131558428;
        public static int activity_privacy_center = 2131558429;
        public static int activity_privacy_center_gdpr = 2131558430;

        private layout() {
        }
    }

    public static final class string {
        public static int privacy_center_dialog_error_back_btn = 2131952145;
        public static int privacy_center_dialog_error_description = 2131952146;
        public static int privacy_center_dialog_error_title = 2131952147;

        private string() {
        }
    }

    public static final class style {
        public static int PrivacyTheme = 2132017590;

        private style() {
        }
    }
}
