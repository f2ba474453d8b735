package com.cyvonia.admob.layoutzoo;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int bg_popup_native_ad = 2131165332;
        public static final int button_close_a = 2131165341;
        public static final int button_close_b = 2131165342;
        public static final int button_install = 2131165343;
        public static final int frame_image = 2131165386;
        public static final int icon_ad_native = 2131165397;
        public static final int icon_close = 2131165398;
        public static final int icon_star = 2131165399;
        private drawable() {}
    }

    public static final class id {
        public static final int ad_body = 2131230790;
        public static final int ad_call_to_action = 2131230791;
        public static final int ad_close_btn = 2131230792;
        public static final int ad_headline = 2131230795;
        public static final int ad_icon = 2131230796;
        public static final int ad_info_icon = 2131230797;
        public static final int ad_media = 2131230798;
        public static final int ad_overlay = 2131230800;
        public static final int ad_rating = 2131230802;
        public static final int box_rating = 2131230858;
        public static final int frame_ad_icon = 2131230945;
        public static final int native_ad_view = 2131231188;
        public static final int tv_count_down = 2131231323;
        private id() {}
    }

    public static final class layout {
        public static final int ad_layout_native_banner = 2131427356;
        public static final int ad_layout_native_full_screen = 2131427357;
        public static final int ad_layout_native_new_animal = 2131427358;
        public static final int ad_layout_native_popup = 2131427359;

        private layout() {}
    }
}
