/*
 * Holds string resource IDs as int constants in the nested StringIds class, so code can refer to
 * them by name.
 */
package com.privetra.cheetah.core;

public final class ResourceIds {
    /**
     * Every field except photo_file_provider is a compile-time constant, so its value is copied
     * into calling classes when they compile; changing a value here means recompiling those
     * callers.
     */
    public static final class StringIds {
        /**
         * The abc_ constants take consecutive values, one apart, in declaration order.
         */
        public static final int abc_action_bar_home_description = 2131623950;

        public static final int abc_action_bar_up_description = 2131623951;

        public static final int abc_action_menu_overflow_description = 2131623952;

        public static final int abc_action_mode_done = 2131623953;

        public static final int abc_activity_chooser_view_see_all = 2131623954;

        public static final int abc_activitychooserview_choose_application = 2131623955;

        public static final int abc_capital_off = 2131623956;

        public static final int abc_capital_on = 2131623957;

        public static final int abc_font_family_body_1_material = 2131623958;

        public static final int abc_font_family_body_2_material = 2131623959;

        public static final int abc_font_family_button_material = 2131623960;

        public static final int abc_font_family_caption_material = 2131623961;

        public static final int abc_font_family_display_1_material = 2131623962;

        public static final int abc_font_family_display_2_material = 2131623963;

        public static final int abc_font_family_display_3_material = 2131623964;

        public static final int abc_font_family_display_4_material = 2131623965;

        public static final int abc_font_family_headline_material = 2131623966;

        public static final int abc_font_family_menu_material = 2131623967;

        public static final int abc_font_family_subhead_material = 2131623968;

        public static final int abc_font_family_title_material = 2131623969;

        public static final int abc_search_hint = 2131623970;

        public static final int abc_searchview_description_clear = 2131623971;

        public static final int abc_searchview_description_query = 2131623972;

        public static final int abc_searchview_description_search = 2131623973;

        public static final int abc_searchview_description_submit = 2131623974;

        public static final int abc_searchview_description_voice = 2131623975;

        public static final int abc_shareactionprovider_share_with = 2131623976;

        public static final int abc_shareactionprovider_share_with_application = 2131623977;

        public static final int abc_toolbar_collapse_description = 2131623978;

        public static final int jump_to_setting_hint = 2131624064;

        /**
         * Blank final assigned in the static block below, so unlike its siblings it is not a
         * compile-time constant: it is read at run time and cannot be used as a switch case label.
         */
        public static final int photo_file_provider;

        public static final int search_menu_title = 2131624149;

        public static final int status_bar_notification_info_overflow = 2131624153;

        public static final int twice_quit_hint = 2131624163;

        /**
         * The zxing_ constants are likewise consecutive.
         */
        public static final int zxing_app_name = 2131624191;

        public static final int zxing_button_ok = 2131624192;

        public static final int zxing_msg_camera_framework_bug = 2131624193;

        public static final int zxing_msg_default_status = 2131624194;

        static {
            // Runs once when StringIds is first initialized; the blank final must be assigned
            // exactly once here or the class would not compile.
            photo_file_provider = 2131624088;
        }

    }
}
