package com.huawei.hms.mlplugin.card.bcr;

public final class R {
    public static final class anim {
        public static final int mlkit_bcr_popup_slide_dismiss = 2130772014;
        public static final int mlkit_bcr_popup_slide_show = 2130772015;

    }

    public static final class color {
        public static final int mlkit_bcr_bg_black = 2131099852;
        public static final int mlkit_bcr_bg_color = 2131099853;
        public static final int mlkit_bcr_folder_split_line = 2131099854;
        public static final int mlkit_bcr_frame_color = 2131099855;
        public static final int mlkit_bcr_text_bg_gray = 2131099856;
        public static final int mlkit_bcr_text_color_white = 2131099857;
        public static final int mlkit_bcr_tips_color = 2131099858;
        public static final int mlkit_bcr_tool_bar_color = 2131099859;
        public static final int mlkit_bcr_viewfinder_mask = 2131099860;

    }

    public static final class dimen {
        public static final int mlkit_bcr_ele_side_length = 2131165380;
        public static final int mlkit_bcr_line_draw_width = 2131165381;
        public static final int mlkit_bcr_line_speed = 2131165382;
        public static final int mlkit_bcr_line_width = 2131165383;
        public static final int mlkit_bcr_tips_font_size = 2131165384;
        public static final int mlkit_bcr_tips_padding_lan = 2131165385;
        public static final int mlkit_bcr_tips_padding_por = 2131165386;
        public static final int mlkit_bcr_torch_font_size = 2131165387;
        public static final int mlkit_bcr_torch_margin_top = 2131165388;
        public static final int mlkit_bcr_torch_tips_margin_top = 2131165389;

    }

    public static final class drawable {
        public static final int mlkit_bcr_album = 2131231012;
        public static final int mlkit_bcr_back_arrow = 2131231013;
        public static final int mlkit_bcr_close = 2131231014;
        public static final int mlkit_bcr_flash_lan = 2131231015;
        public static final int mlkit_bcr_flash_por = 2131231016;
        public static final int mlkit_bcr_flashon_lan = 2131231017;
        public static final int mlkit_bcr_flashon_por = 2131231018;
        public static final int mlkit_bcr_loading_background = 2131231019;
        public static final int mlkit_bcr_loading_progressbar = 2131231020;
        public static final int mlkit_bcr_scan_line_portrait = 2131231021;

    }

    public static final class id {
        public static final int IDpreview_view = 2131296263;
        public static final int back = 2131296347;
        public static final int fl_id = 2131296590;
        public static final int folders = 2131296600;
        public static final int mlkit_bcr_auto_focus = 2131296779;
        public static final int mlkit_bcr_decode = 2131296780;
        public static final int mlkit_bcr_decode_failed = 2131296781;
        public static final int mlkit_bcr_decode_succeeded = 2131296782;
        public static final int mlkit_bcr_quit = 2131296783;
        public static final int mlkit_bcr_rec_failed = 2131296784;
        public static final int mlkit_bcr_restart_preview = 2131296785;
        public static final int mlkit_camera_auto_focus = 2131296786;
        public static final int mlkit_camera_ha_quit = 2131296787;
        public static final int mlkit_camera_picture_ha_begin = 2131296788;
        public static final int mlkit_camera_picture_ha_end = 2131296789;
        public static final int mlkit_camera_preview_ha_begin = 2131296790;
        public static final int mlkit_camera_preview_ha_end = 2131296791;

    }

    public static final class layout {
        public static final int mlkit_bcr_idcardpreview = 2131492991;
        public static final int mlkit_bcr_layout_actionbar = 2131492992;
        public static final int mlkit_bcr_layout_customed = 2131492993;

    }

    public static final class mipmap {
        public static final int mlkit_bcr_icon_actionbar_back = 2131623967;
        public static final int mlkit_bcr_icon_album_index = 2131623968;

    }

    public static final class plurals {
        public static final int mlkit_bcr_image_piece = 2131689472;

    }

    public static final class string {
        public static final int app_name = 2131820637;
        public static final int mlkit_bcr_all_media = 2131820848;
        public static final int mlkit_bcr_card_back_tips = 2131820849;
        public static final int mlkit_bcr_card_front_tips = 2131820850;
        public static final int mlkit_bcr_permission_tip = 2131820851;
        public static final int mlkit_bcr_scan_failure = 2131820852;
        public static final int mlkit_bcr_scanner_image = 2131820853;
        public static final int mlkit_bcr_take_photo = 2131820854;
        public static final int mlkit_bcr_tap_continue = 2131820855;
        public static final int mlkit_bcr_this_month = 2131820856;
        public static final int mlkit_bcr_this_week = 2131820857;
        public static final int mlkit_bcr_today = 2131820858;
        public static final int mlkit_bcr_turn_on_light = 2131820859;

    }

    public static final class style {
        public static final int mlkitBcrImageFolderAnimator = 2131886837;
        public static final int mlkitBcrLoadingTheme = 2131886838;

    }

    public static final class xml {
        public static final int mlkitbcrimagepicker = 2132017153;

    }
}
