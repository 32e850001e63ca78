package com.nortevan.plugin.bytedance;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int background_light_dark = 0x7f04001f;
        public static final int black = 0x7f040022;
        public static final int colorAccent = 0x7f04002f;
        public static final int colorControlActivated = 0x7f040030;
        public static final int colorPrimaryDark = 0x7f040032;
        public static final int colorSplashBackground = 0x7f040033;
        public static final int colorToolbarText = 0x7f040034;
        public static final int colorTransparent = 0x7f040035;
        public static final int defaultDivisionLine = 0x7f04003d;
        public static final int defaultHintText = 0x7f04003e;
        public static final int defaultLinkText = 0x7f04003f;
        public static final int defaultMainText = 0x7f040040;
        public static final int kprogresshud_default_color = 0x7f040050;
        public static final int kprogresshud_grey_color = 0x7f040051;
        public static final int switch_blue = 0x7f040075;
        public static final int w1 = 0x7f0400c8;
        public static final int w2 = 0x7f0400c9;
        public static final int w3 = 0x7f0400ca;
        public static final int w4 = 0x7f0400cb;
        public static final int w5 = 0x7f0400cc;
        public static final int white = 0x7f0400cd;

        private color() {
        }
    }

    public static final class dimen {
        public static final int mohist_utility_large_pad_min_height = 0x7f0500a6;
        public static final int mohist_utility_large_pad_min_width = 0x7f0500a7;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int goat_custom_web_progress = 0x7f060074;
        public static final int goat_rounded_corners_view = 0x7f060084;
        public static final int goat_text_toast_bg = 0x7f060091;
        public static final int goat_transparent_background = 0x7f060092;
        public static final int kprogresshud_spinner = 0x7f0600a0;

        private drawable() {
        }
    }

    public static final class id {
        public static final int background = 0x7f070053;
        public static final int container = 0x7f070098;
        public static final int details_label = 0x7f0700a7;
        public static final int label = 0x7f070103;
        public static final int text_tip = 0x7f0701c3;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_simulate = 0x7f0a001d;
        public static final int kprogresshud_hud = 0x7f0a0038;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0c001b;
        public static final int hours_ago = 0x7f0c0066;
        public static final int just_now = 0x7f0c006b;
        public static final int minutes_ago = 0x7f0c006c;

        private string() {
        }
    }
}
