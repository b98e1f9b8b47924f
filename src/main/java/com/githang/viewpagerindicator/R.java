package com.githang.viewpagerindicator;

public final class R {
    public static final class attr {
        public static final int iconHeight = 2130771971;
        public static final int iconWidth = 2130771972;
        public static final int tabView = 2130772017;
    }
    public static final class color {
        public static final int tab_text_normal = 2131427477;
        public static final int tab_text_selected = 2131427478;
        public static final int tab_text_selector = 2131427519;
    }
    public static final class style {
        public static final int TabView = 2131230942;
        public static final int Theme_IndicatorDefault = 2131231032;
    }
    public static final class styleable {
        public static final int[] TabView = { 2130771971, 2130771972, 2130772017 };
        public static final int TabView_iconHeight = 0;
        public static final int TabView_iconWidth = 1;
        public static final int TabView_tabView = 2;
    }
}
