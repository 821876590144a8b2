package com.talrinor.cyclebanner;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int view_padding = 2131099651;
        public static final int view_small_padding = 2131099650;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837568;
        public static final int icon_empty = 2130837602;
        public static final int icon_error = 2130837603;
        public static final int icon_point = 2130837604;
        public static final int icon_point_pre = 2130837605;
        public static final int icon_stub = 2130837606;
    }

    public static final class id {
        public static final int image_indicator = 2131362012;
        public static final int layout_viewager_content = 2131362009;
        public static final int layout_viewpager_indicator = 2131362011;
        public static final int viewPager = 2131362010;
    }

    public static final class layout {
        public static final int view_cycle_viewpager_content = 2130903083;
        public static final int view_cycle_viewpager_indicator = 2130903084;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
