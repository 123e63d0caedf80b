package com.umeng;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231725;
        public static final int umeng_socialize_btn_bg = 2131231727;
        public static final int umeng_socialize_copy = 2131231740;
        public static final int umeng_socialize_copyurl = 2131231741;
        public static final int umeng_socialize_delete = 2131231743;
        public static final int umeng_socialize_edit_bg = 2131231746;
        public static final int umeng_socialize_menu_default = 2131231764;
        public static final int umeng_socialize_more = 2131231765;
        public static final int umeng_socialize_share_music = 2131231783;
        public static final int umeng_socialize_share_video = 2131231787;
        public static final int umeng_socialize_share_web = 2131231788;

        private drawable() {
        }
    }

    public static final class id {
        public static final int mipushTextView = 2131298728;
        public static final int progress_bar_parent = 2131297596;
        public static final int root = 2131297714;
        public static final int socialize_image_view = 2131297849;
        public static final int socialize_text_view = 2131297850;
        public static final int umeng_back = 2131298545;
        public static final int umeng_del = 2131298546;
        public static final int umeng_image_edge = 2131298552;
        public static final int umeng_share_btn = 2131298553;
        public static final int umeng_share_icon = 2131298554;
        public static final int umeng_socialize_follow = 2131298568;
        public static final int umeng_socialize_follow_check = 2131298569;
        public static final int umeng_socialize_share_bottom_area = 2131298582;
        public static final int umeng_socialize_share_edittext = 2131298583;
        public static final int umeng_socialize_share_titlebar = 2131298585;
        public static final int umeng_socialize_share_word_num = 2131298586;
        public static final int umeng_socialize_titlebar = 2131298602;
        public static final int umeng_title = 2131298609;
        public static final int umeng_web_title = 2131298610;
        public static final int webView = 2131298727;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_umeng_push = 2131427984;
        public static final int socialize_share_menu_item = 2131427891;
        public static final int umeng_socialize_oauth_dialog = 2131427982;
        public static final int umeng_socialize_share = 2131427983;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131624045;
        public static final int umeng_socialize_sharetodouban = 2131625558;
        public static final int umeng_socialize_sharetolinkin = 2131625559;
        public static final int umeng_socialize_sharetorenren = 2131625560;
        public static final int umeng_socialize_sharetosina = 2131625561;
        public static final int umeng_socialize_sharetotencent = 2131625562;
        public static final int umeng_socialize_sharetotwitter = 2131625563;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131689768;
        public static final int umeng_socialize_popup_dialog = 2131689881;

        private style() {
        }
    }
}
