package com.jaltevel.utils;

public final class R {

    public static final class array {
        public static final int lazy_photo_pick_options = 2131492864;
    }

    public static final class attr {
        public static final int layoutManager = 2130772235;
        public static final int reverseLayout = 2130772237;
        public static final int spanCount = 2130772236;
        public static final int stackFromEnd = 2130772238;
    }

    public static final class dimen {
        public static final int dp_22 = 2131230826;
        public static final int dp_36 = 2131230827;
        public static final int font_2 = 2131230832;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230845;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131230846;
        public static final int item_touch_helper_swipe_escape_velocity = 2131230847;
    }

    public static final class drawable {
        public static final int footer_loading = 2130837660;
        public static final int ptr_rotate_arrow = 2130837866;
        public static final int view_footer_loading_progress = 2130837901;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131623941;
        public static final int loading_progress = 2131624493;
        public static final int loading_text = 2131624494;
        public static final int loading_view = 2131624492;
        public static final int xlistview_footer_content = 2131624520;
        public static final int xlistview_footer_hint_textview = 2131624522;
        public static final int xlistview_footer_progressbar = 2131624521;
        public static final int xlistview_header_arrow = 2131624527;
        public static final int xlistview_header_content = 2131624523;
        public static final int xlistview_header_hint_textview = 2131624525;
        public static final int xlistview_header_progressbar = 2131624528;
        public static final int xlistview_header_text = 2131624524;
        public static final int xlistview_header_time = 2131624526;
    }

    public static final class layout {
        public static final int view_def_loading = 2130968766;
        public static final int xlistview_footer = 2130968792;
        public static final int xlistview_header = 2130968793;
    }

    public static final class string {
        public static final int app_name = 2131165237;
        public static final int loading = 2131165298;
        public static final int xlistview_footer_hint_normal = 2131165434;
        public static final int xlistview_footer_hint_ready = 2131165435;
        public static final int xlistview_header_hint_loading = 2131165436;
        public static final int xlistview_header_hint_normal = 2131165437;
        public static final int xlistview_header_hint_ready = 2131165438;
        public static final int xlistview_header_last_time = 2131165439;
        public static final int lazy_photo_can_not_open_album = 2131165294;
        public static final int lazy_photo_can_not_use_camera = 2131165295;
        public static final int lazy_photo_no_enough_space = 2131165297;
        public static final int lazy_photo_no_camera = 2131165296;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842993, 2130772235, 2130772236, 2130772237, 2130772238};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
