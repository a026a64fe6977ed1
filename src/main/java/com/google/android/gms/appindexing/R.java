package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772255;
        public static final int buttonSize = 2130772308;
        public static final int cameraBearing = 2130772240;
        public static final int cameraTargetLat = 2130772241;
        public static final int cameraTargetLng = 2130772242;
        public static final int cameraTilt = 2130772243;
        public static final int cameraZoom = 2130772244;
        public static final int circleCrop = 2130772238;
        public static final int colorScheme = 2130772309;
        public static final int imageAspectRatio = 2130772237;
        public static final int imageAspectRatioAdjust = 2130772236;
        public static final int liteMode = 2130772245;
        public static final int mapType = 2130772239;
        public static final int scopeUris = 2130772310;
        public static final int uiCompass = 2130772246;
        public static final int uiMapToolbar = 2130772254;
        public static final int uiRotateGestures = 2130772247;
        public static final int uiScrollGestures = 2130772248;
        public static final int uiTiltGestures = 2130772249;
        public static final int uiZoomControls = 2130772250;
        public static final int uiZoomGestures = 2130772251;
        public static final int useViewLifecycle = 2130772252;
        public static final int zOrderOnTop = 2130772253;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131689586;
        public static final int common_google_signin_btn_text_dark = 2131689842;
        public static final int common_google_signin_btn_text_dark_default = 2131689587;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689588;
        public static final int common_google_signin_btn_text_dark_focused = 2131689589;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689590;
        public static final int common_google_signin_btn_text_light = 2131689843;
        public static final int common_google_signin_btn_text_light_default = 2131689591;
        public static final int common_google_signin_btn_text_light_disabled = 2131689592;
        public static final int common_google_signin_btn_text_light_focused = 2131689593;
        public static final int common_google_signin_btn_text_light_pressed = 2131689594;
        public static final int common_plus_signin_btn_text_dark = 2131689844;
        public static final int common_plus_signin_btn_text_dark_default = 2131689595;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131689596;
        public static final int common_plus_signin_btn_text_dark_focused = 2131689597;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131689598;
        public static final int common_plus_signin_btn_text_light = 2131689845;
        public static final int common_plus_signin_btn_text_light_default = 2131689599;
        public static final int common_plus_signin_btn_text_light_disabled = 2131689600;
        public static final int common_plus_signin_btn_text_light_focused = 2131689601;
        public static final int common_plus_signin_btn_text_light_pressed = 2131689602;
        public static final int place_autocomplete_prediction_primary_text = 2131689717;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131689718;
        public static final int place_autocomplete_prediction_secondary_text = 2131689719;
        public static final int place_autocomplete_search_hint = 2131689720;
        public static final int place_autocomplete_search_text = 2131689721;
        public static final int place_autocomplete_separator = 2131689722;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131231048;
        public static final int place_autocomplete_powered_by_google_height = 2131231049;
        public static final int place_autocomplete_powered_by_google_start = 2131231050;
        public static final int place_autocomplete_prediction_height = 2131231051;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131231052;
        public static final int place_autocomplete_prediction_primary_text = 2131231053;
        public static final int place_autocomplete_prediction_secondary_text = 2131231054;
        public static final int place_autocomplete_progress_horizontal_margin = 2131231055;
        public static final int place_autocomplete_progress_size = 2131231056;
        public static final int place_autocomplete_separator_start = 2131231057;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837643;
        public static final int common_google_signin_btn_icon_dark = 2130837644;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837645;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837646;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837647;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837648;
        public static final int common_google_signin_btn_icon_light = 2130837649;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837650;
        public static final int common_google_signin_btn_icon_light_focused = 2130837651;
        public static final int common_google_signin_btn_icon_light_normal = 2130837652;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837653;
        public static final int common_google_signin_btn_text_dark = 2130837654;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837655;
        public static final int common_google_signin_btn_text_dark_focused = 2130837656;
        public static final int common_google_signin_btn_text_dark_normal = 2130837657;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837658;
        public static final int common_google_signin_btn_text_light = 2130837659;
        public static final int common_google_signin_btn_text_light_disabled = 2130837660;
        public static final int common_google_signin_btn_text_light_focused = 2130837661;
        public static final int common_google_signin_btn_text_light_normal = 2130837662;
        public static final int common_google_signin_btn_text_light_pressed = 2130837663;
        public static final int common_ic_googleplayservices = 2130837664;
        public static final int common_plus_signin_btn_icon_dark = 2130837665;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837666;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837667;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837668;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837669;
        public static final int common_plus_signin_btn_icon_light = 2130837670;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837671;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837672;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837673;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837674;
        public static final int common_plus_signin_btn_text_dark = 2130837675;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837676;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837677;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837678;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837679;
        public static final int common_plus_signin_btn_text_light = 2130837680;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837681;
        public static final int common_plus_signin_btn_text_light_focused = 2130837682;
        public static final int common_plus_signin_btn_text_light_normal = 2130837683;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837684;
        public static final int places_ic_clear = 2130837947;
        public static final int places_ic_search = 2130837948;
        public static final int powered_by_google_dark = 2130837949;
        public static final int powered_by_google_light = 2130837950;
    }

    public static final class id {
        public static final int adjust_height = 2131755096;
        public static final int adjust_width = 2131755097;
        public static final int auto = 2131755074;
        public static final int dark = 2131755111;
        public static final int hybrid = 2131755098;
        public static final int icon_only = 2131755108;
        public static final int light = 2131755112;
        public static final int none = 2131755053;
        public static final int normal = 2131755049;
        public static final int place_autocomplete_clear_button = 2131755722;
        public static final int place_autocomplete_powered_by_google = 2131755724;
        public static final int place_autocomplete_prediction_primary_text = 2131755726;
        public static final int place_autocomplete_prediction_secondary_text = 2131755727;
        public static final int place_autocomplete_progress = 2131755725;
        public static final int place_autocomplete_search_button = 2131755720;
        public static final int place_autocomplete_search_input = 2131755721;
        public static final int place_autocomplete_separator = 2131755723;
        public static final int satellite = 2131755099;
        public static final int standard = 2131755109;
        public static final int terrain = 2131755100;
        public static final int wide = 2131755110;
        public static final int wrap_content = 2131755073;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623943;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2130968759;
        public static final int place_autocomplete_item_powered_by_google = 2130968760;
        public static final int place_autocomplete_item_prediction = 2130968761;
        public static final int place_autocomplete_progress = 2130968762;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131296945;
        public static final int auth_google_play_services_client_google_display_name = 2131296946;
        public static final int common_google_play_services_api_unavailable_text = 2131296291;
        public static final int common_google_play_services_enable_button = 2131296292;
        public static final int common_google_play_services_enable_text = 2131296293;
        public static final int common_google_play_services_enable_title = 2131296294;
        public static final int common_google_play_services_install_button = 2131296295;
        public static final int common_google_play_services_install_text_phone = 2131296296;
        public static final int common_google_play_services_install_text_tablet = 2131296297;
        public static final int common_google_play_services_install_title = 2131296298;
        public static final int common_google_play_services_invalid_account_text = 2131296299;
        public static final int common_google_play_services_invalid_account_title = 2131296300;
        public static final int common_google_play_services_network_error_text = 2131296301;
        public static final int common_google_play_services_network_error_title = 2131296302;
        public static final int common_google_play_services_notification_ticker = 2131296303;
        public static final int common_google_play_services_restricted_profile_text = 2131296304;
        public static final int common_google_play_services_restricted_profile_title = 2131296305;
        public static final int common_google_play_services_sign_in_failed_text = 2131296306;
        public static final int common_google_play_services_sign_in_failed_title = 2131296307;
        public static final int common_google_play_services_unknown_issue = 2131296308;
        public static final int common_google_play_services_unsupported_text = 2131296309;
        public static final int common_google_play_services_unsupported_title = 2131296310;
        public static final int common_google_play_services_update_button = 2131296311;
        public static final int common_google_play_services_update_text = 2131296312;
        public static final int common_google_play_services_update_title = 2131296313;
        public static final int common_google_play_services_updating_text = 2131296314;
        public static final int common_google_play_services_updating_title = 2131296315;
        public static final int common_google_play_services_wear_update_text = 2131296316;
        public static final int common_open_on_phone = 2131296317;
        public static final int common_signin_button_text = 2131296318;
        public static final int common_signin_button_text_long = 2131296319;
        public static final int place_autocomplete_clear_button = 2131296321;
        public static final int place_autocomplete_search_hint = 2131296322;
    }

    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static {
            LoadingImageView = new int[]{2130772236, 2130772237, 2130772238};
            MapAttrs = new int[]{2130772239, 2130772240, 2130772241, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255};
            SignInButton = new int[]{2130772308, 2130772309, 2130772310};
        }
    }
}
