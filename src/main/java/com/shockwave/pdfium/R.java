package com.shockwave.pdfium;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130837725;
        public static final int fontProviderAuthority = 2130837727;
        public static final int fontProviderCerts = 2130837728;
        public static final int fontProviderFetchStrategy = 2130837729;
        public static final int fontProviderFetchTimeout = 2130837730;
        public static final int fontProviderPackage = 2130837731;
        public static final int fontProviderQuery = 2130837732;
        public static final int fontStyle = 2130837733;
        public static final int fontWeight = 2130837734;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968995;
        public static final int notification_icon_bg_color = 2130968996;
        public static final int notification_material_background_media_default_color = 2130968997;
        public static final int primary_text_default_material_dark = 2130969035;
        public static final int ripple_material_light = 2130969085;
        public static final int secondary_text_default_material_dark = 2130969108;
        public static final int secondary_text_default_material_light = 2130969109;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034243;
        public static final int compat_button_inset_vertical_material = 2131034244;
        public static final int compat_button_padding_horizontal_material = 2131034245;
        public static final int compat_button_padding_vertical_material = 2131034246;
        public static final int compat_control_corner_material = 2131034247;
        public static final int notification_action_icon_size = 2131034321;
        public static final int notification_action_text_size = 2131034322;
        public static final int notification_big_circle_margin = 2131034323;
        public static final int notification_content_margin_start = 2131034324;
        public static final int notification_large_icon_height = 2131034325;
        public static final int notification_large_icon_width = 2131034326;
        public static final int notification_main_column_padding_top = 2131034327;
        public static final int notification_media_narrow_margin = 2131034328;
        public static final int notification_right_icon_size = 2131034329;
        public static final int notification_right_side_padding_top = 2131034330;
        public static final int notification_small_icon_background_padding = 2131034331;
        public static final int notification_small_icon_size_as_large = 2131034332;
        public static final int notification_subtext_size = 2131034333;
        public static final int notification_top_pad = 2131034334;
        public static final int notification_top_pad_large_text = 2131034335;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131101741;
        public static final int notification_bg = 2131101742;
        public static final int notification_bg_low = 2131101743;
        public static final int notification_bg_low_normal = 2131101744;
        public static final int notification_bg_low_pressed = 2131101745;
        public static final int notification_bg_normal = 2131101746;
        public static final int notification_bg_normal_pressed = 2131101747;
        public static final int notification_icon_background = 2131101748;
        public static final int notification_template_icon_bg = 2131101749;
        public static final int notification_template_icon_low_bg = 2131101750;
        public static final int notification_tile_bg = 2131101751;
        public static final int notify_panel_notification_icon_bg = 2131101752;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131165193;
        public static final int action_container = 2131165201;
        public static final int action_divider = 2131165203;
        public static final int action_image = 2131165204;
        public static final int action_text = 2131165222;
        public static final int actions = 2131165224;
        public static final int async = 2131165263;
        public static final int blocking = 2131165282;
        public static final int cancel_action = 2131165319;
        public static final int chronometer = 2131165328;
        public static final int end_padder = 2131165368;
        public static final int forever = 2131165396;
        public static final int icon = 2131165412;
        public static final int icon_group = 2131165414;
        public static final int info = 2131165428;
        public static final int italic = 2131165432;
        public static final int line1 = 2131165472;
        public static final int line3 = 2131165473;
        public static final int media_actions = 2131165494;
        public static final int normal = 2131165765;
        public static final int notification_background = 2131165766;
        public static final int notification_main_column = 2131165767;
        public static final int notification_main_column_container = 2131165768;
        public static final int right_icon = 2131165907;
        public static final int right_side = 2131165908;
        public static final int status_bar_latest_event_content = 2131166011;
        public static final int text = 2131166025;
        public static final int text2 = 2131166026;
        public static final int time = 2131166031;
        public static final int title = 2131166034;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131296389;
        public static final int notification_action_tombstone = 2131296390;
        public static final int notification_media_action = 2131296391;
        public static final int notification_media_cancel_action = 2131296392;
        public static final int notification_template_big_media = 2131296393;
        public static final int notification_template_big_media_custom = 2131296394;
        public static final int notification_template_big_media_narrow = 2131296395;
        public static final int notification_template_big_media_narrow_custom = 2131296396;
        public static final int notification_template_custom_big = 2131296397;
        public static final int notification_template_icon_group = 2131296398;
        public static final int notification_template_lines_media = 2131296399;
        public static final int notification_template_media = 2131296400;
        public static final int notification_template_media_custom = 2131296401;
        public static final int notification_template_part_chronometer = 2131296402;
        public static final int notification_template_part_time = 2131296403;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558627;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624199;
        public static final int TextAppearance_Compat_Notification_Info = 2131624200;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624201;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624202;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624203;
        public static final int TextAppearance_Compat_Notification_Media = 2131624204;
        public static final int TextAppearance_Compat_Notification_Time = 2131624205;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624206;
        public static final int TextAppearance_Compat_Notification_Title = 2131624207;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624208;
        public static final int Widget_Compat_NotificationActionContainer = 2131624315;
        public static final int Widget_Compat_NotificationActionText = 2131624316;

        private style() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
            2130837727, 2130837728, 2130837729, 2130837730, 2130837731,
            2130837732
        };
        public static final int[] FontFamilyFont = {
            2130837725, 2130837733, 2130837734
        };

        private styleable() {}
    }
}
