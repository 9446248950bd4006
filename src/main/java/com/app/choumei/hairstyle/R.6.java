package com.app.choumei.hairstyle;

/**
 * Generated resource-identifier class that maps string, style and styleable
 * resource names to their numeric identifiers.
 */
public final class R {

    public static final class string {
        public static final int set_pay_password_title = 2131231139;
        public static final int service_tel = 2131231102;
        public static final int service_phone_number = 2131231112;
        public static final int service_tel_number = 2131231107;
        public static final int set_password = 2131230925;
        public static final int set_login_password = 2131231080;
        public static final int set_password_login = 2131230926;
        public static final int set_password_service = 2131230928;
        public static final int set_password_agree = 2131230927;
        public static final int set_new_password = 2131230914;
        public static final int set_new_pw = 2131230915;
        public static final int set_new_pw_confirm = 2131230916;
        public static final int set_new_pw_finish = 2131230917;
        public static final int set_new_pwd_makred_words = 2131231144;
        public static final int set_confirm_new_pwd_makred_words = 2131231145;

        public static final int sex = 2131231085;
        public static final int share = 2131230979;
        public static final int sharelist_share_method_string = 2131230870;
        public static final int sharelist_success_string = 2131230869;
        public static final int show_ur_ticket = 2131231201;
        public static final int shopping_error = 2131231202;
        public static final int shopping_success = 2131231193;
        public static final int shopping_success_point1 = 2131231194;
        public static final int shopping_success_point2 = 2131231195;
        public static final int shopping_time = 2131231212;
        public static final int shre_title = 2131231161;
        public static final int shre_content = 2131231162;

        public static final int standard = 2131231245;
        public static final int share_success = 2131230867;
        public static final int share_fail = 2131230868;
        public static final int share_to = 2131230852;
        public static final int shenzhen = 2131230853;
        public static final int submit_order = 2131231034;

        public static final int to_hair_setting = 2131230997;
        public static final int top_model = 2131230991;
        public static final int total = 2131231149;
        public static final int total_all = 2131231189;
        public static final int to_shopping = 2131231200;
        public static final int to_choumei_ticket_list = 2131231199;
        public static final int topic_noLabel = 2131230959;
        public static final int topic_noContent = 2131230960;
        public static final int topic_title = 2131230958;
        public static final int topic_publish_tab = 2131230957;
        public static final int topic_success = 2131230961;
        public static final int topic_fail = 2131230962;
        public static final int topic_fail_toast = 2131230963;
        public static final int top_baibian = 2131230976;

        public static final int tenpay = 2131231169;
        public static final int try_again = 2131230894;
        public static final int tryon_share_append = 2131230980;
        public static final int tag_progress_cancle_iv = 2131230986;
        public static final int tag_progressbar = 2131230984;
        public static final int tag_down_obj = 2131230987;
        public static final int title_more = 2131231092;

        public static final int way_to_back = 2131231253;
        public static final int way_to_back_time = 2131231254;
        public static final int weixin = 2131231168;

        public static final int tryagain = 2131230975;

        public static final int tag_topic_label_name = 2131231057;
        public static final int tag_topic_label_id = 2131231056;

        public static final int zone_list_top = 2131230946;
        public static final int zone_list_share = 2131230947;
        public static final int zone_list_colletion = 2131230948;

        public static final int zh_money = 2131231221;
        public static final int vip_soft_deal = 2131231106;
        public static final int tag_topic_label_wid = 2131231055;
        public static final int topic_content_hint = 2131230951;
        public static final int sina = 2131230851;
        public static final int sms_checking_code_hint = 2131231120;
        public static final int tishi_text = 2131231039;
        public static final int tag_progress_rl = 2131230985;
        public static final int umeng_example_home_btn_plus = 2131230805;
        public static final int umeng_socialize_comment = 2131230758;
        public static final int umeng_common_icon = 2131231288;
        public static final int umeng_common_network_break_alert = 2131231283;
        public static final int umeng_common_pause_notification_prefix = 2131231280;
        public static final int umeng_socialize_tip_blacklist = 2131230764;
        public static final int umeng_socialize_send = 2131230763;
        public static final int umeng_socialize_near_At = 2131230761;
        public static final int umeng_socialize_send_btn_str = 2131230809;
        public static final int umeng_socialize_share = 2131230811;
        public static final int umeng_socialize_img_des = 2131230810;
        public static final int umeng_socialize_cancel_btn_str = 2131230808;
        public static final int umeng_socialize_friends = 2131230762;
        public static final int umeng_socialize_back = 2131230760;
        public static final int umeng_common_action_cancel = 2131231278;
        public static final int umeng_common_action_continue = 2131231277;
        public static final int umeng_common_action_info_exist = 2131231274;
        public static final int umeng_common_action_pause = 2131231276;
        public static final int umeng_common_download_failed = 2131231284;
        public static final int umeng_common_download_finish = 2131231285;
        public static final int umeng_common_patch_finish = 2131231286;
        public static final int umeng_common_silent_download_finish = 2131231287;
        public static final int umeng_common_info_interrupt = 2131231275;
        public static final int umeng_common_start_patch_notification = 2131231282;
        public static final int umeng_common_download_notification_prefix = 2131231279;
        public static final int umeng_common_start_download_notification = 2131231281;
        public static final int umeng_socialize_comment_detail = 2131230759;
        public static final int umeng_socialize_share_content = 2131230771;
        public static final int umeng_socialize_content_hint = 2131230807;
        public static final int umeng_socialize_laiwang_default_content = 2131230746;
        public static final int xlistview_footer_hint_ready = 2131230970;
        public static final int xlistview_footer_hint_normal = 2131230969;
        public static final int xlistview_header_hint_ready = 2131230972;
        public static final int xlistview_header_last_time = 2131230973;
        public static final int xlistview_header_hint_loading = 2131230974;
        public static final int xlistview_header_hint_normal = 2131230971;
        public static final int ynote_showword = 2131230813;
        public static final int wechat = 2131230847;
        public static final int wx_share_title = 2131231052;
        public static final int wechat_circle = 2131230848;
        public static final int update_head_portrait_err = 2131230893;
        public static final int user_info = 2131231081;
        public static final int unionpay = 2131231167;
        public static final int uppay = 2131231186;
        public static final int ynote_no_content = 2131230816;
        public static final int ynote_no_client = 2131230814;
        public static final int ynote_content = 2131230815;

        public static final int umeng_socialize_login = 2131230773;
        public static final int umeng_socialize_login_qq = 2131230772;
        public static final int umeng_socialize_msg_hor = 2131230768;
        public static final int umeng_socialize_msg_min = 2131230767;
        public static final int umeng_socialize_msg_sec = 2131230766;
        public static final int umeng_socialize_network_break_alert = 2131230757;
        public static final int umeng_socialize_text_add_custom_platform = 2131230804;
        public static final int umeng_socialize_text_authorize = 2131230775;
        public static final int umeng_socialize_text_choose_account = 2131230774;
        public static final int umeng_socialize_text_comment_hint = 2131230779;
        public static final int umeng_socialize_text_douban_key = 2131230801;
        public static final int umeng_socialize_text_friend_list = 2131230780;
        public static final int umeng_socialize_text_laiwang_dynamic_key = 2131230745;
        public static final int umeng_socialize_text_laiwang_key = 2131230744;
        public static final int umeng_socialize_text_loading_message = 2131230795;
        public static final int umeng_socialize_text_login_fail = 2131230778;
        public static final int umeng_socialize_text_qq_key = 2131230798;
        public static final int umeng_socialize_text_qq_zone_key = 2131230799;
        public static final int umeng_socialize_text_renren_key = 2131230800;
        public static final int umeng_socialize_text_sina_key = 2131230797;
        public static final int umeng_socialize_text_tencent_key = 2131230796;
        public static final int umeng_socialize_text_tencent_no_connection = 2131230782;
        public static final int umeng_socialize_text_tencent_no_install = 2131230785;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131230783;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131230784;
        public static final int umeng_socialize_text_ucenter = 2131230777;
        public static final int umeng_socialize_text_unauthorize = 2131230776;
        public static final int umeng_socialize_text_visitor = 2131230781;
        public static final int umeng_socialize_text_waitting = 2131230786;
        public static final int umeng_socialize_text_waitting_message = 2131230794;
        public static final int umeng_socialize_text_waitting_qq = 2131230791;
        public static final int umeng_socialize_text_waitting_qzone = 2131230792;
        public static final int umeng_socialize_text_waitting_redirect = 2131230793;
        public static final int umeng_socialize_text_waitting_share = 2131230806;
        public static final int umeng_socialize_text_waitting_weixin = 2131230787;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131230788;
        public static final int umeng_socialize_text_waitting_yixin = 2131230789;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131230790;
        public static final int umeng_socialize_text_weixin_circle_key = 2131230803;
        public static final int umeng_socialize_text_weixin_key = 2131230802;
        public static final int umeng_socialize_tip_loginfailed = 2131230765;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131230769;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131230770;
    }

    public static final class style {
        public static final int lan_DialogWindowAnim = 2131099649;
        public static final int scrshot_dlg_style = 2131099648;
        public static final int snapshotDialogWindowAnim = 2131099650;

        public static final int notitleDialog = 2131099651;
        public static final int Dialog_Fullscreen = 2131099652;
        public static final int Notitle_Fullscreen = 2131099653;

        public static final int customButtonstyle = 2131099672;
        public static final int myRatingBar = 2131099673;
        public static final int umeng_socialize_action_bar_itemlayout = 2131099654;
        public static final int umeng_socialize_action_bar_item_im = 2131099655;
        public static final int umeng_socialize_action_bar_item_tv = 2131099656;
        public static final int umeng_socialize_divider = 2131099664;
        public static final int umeng_socialize_dialog_anim_fade = 2131099660;
        public static final int umeng_socialize_dialog_animations = 2131099659;
        public static final int umeng_socialize_shareboard_animation = 2131099661;

        public static final int Theme_UMDefault = 2131099663;
        public static final int Theme_UMDialog = 2131099662;

        public static final int popAnimation = 2131099671;

        public static final int umeng_socialize_list_item = 2131099665;
        public static final int umeng_socialize_edit_padding = 2131099666;

        public static final int AppBaseTheme = 2131099667;
        public static final int AppTheme = 2131099669;
        public static final int translucent_notify_theme = 2131099668;

        public static final int umeng_socialize_popup_dialog = 2131099658;

        public static final int umeng_socialize_popup_dialog_anim = 2131099657;

        public static final int share_menu_style = 2131099670;
    }

    public static final class styleable {
        public static final int[] RoundedImageView = {16843037, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;

        public static final int[] PinterestLikeAdapterView = {2130772009, 2130772010,
                2130772011, 2130772012};
        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;

        public static final int[] RefreshListView = {2130771993, 2130771994,
                2130771995, 2130771996};
        public static final int RefreshListView_head_refresh_view_state = 0;
        public static final int RefreshListView_more_view_state = 1;
        public static final int RefreshListView_auto_load_more = 2;
        public static final int RefreshListView_use_more_view = 3;

        public static final int[] View = {2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020,
                2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
                2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033,
                2130772034, 2130772035, 2130772036, 2130772037, 2130772038,
                2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
                2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
                2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056,
                2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063,
                2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
                2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078,
                2130772079};

        public static final int View_id = 0;
        public static final int View_tag = 1;
        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_padding = 4;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingTop = 6;
        public static final int View_paddingRight = 7;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingStart = 9;
        public static final int View_paddingEnd = 10;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_visibility = 13;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_scrollbars = 15;
        public static final int View_scrollbarStyle = 16;
        public static final int View_isScrollContainer = 17;
        public static final int View_fadeScrollbars = 18;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_fadingEdge = 28;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_clickable = 36;
        public static final int View_longClickable = 37;
        public static final int View_saveEnabled = 38;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_keepScreenOn = 41;
        public static final int View_duplicateParentState = 42;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_contentDescription = 47;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_alpha = 50;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_textDirection = 63;
        public static final int View_textAlignment = 64;
        public static final int View_importantForAccessibility = 65;
        public static final int View_accessibilityFocusable = 66;

        public static final int[] PullToRefresh = {2130771968, 2130771969, 2130771970, 2130771971,
                2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
                2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985, 2130771986};
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		 public static final int[] ViewPagerIndicator = {2130772003, 2130772004, 2130772005,
	            2130772006, 2130772007, 2130772008};
		    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		    public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		    public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		    public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;


		    public static final int[] FlowIndicator = {2130771987,2130771988,2130771989,2130771990,2130771991,2130771992};
		    public static final int FlowIndicator_count = 0;
		    public static final int FlowIndicator_space = 1;
		    public static final int FlowIndicator_point_size = 2;
		    public static final int FlowIndicator_point_seleted_color = 3;
		    public static final int FlowIndicator_point_normal_color = 4;
		    public static final int FlowIndicator_point_radius = 5;

		    public static final int[] AbsListView = {2130772082, 2130772083, 2130772084, 2130772085, 2130772086,
	            2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
		    public static final int AbsListView_xlistSelector = 0;
		    public static final int AbsListView_xdrawSelectorOnTop = 1;
		    public static final int AbsListView_xstackFromBottom = 2;
		    public static final int AbsListView_xscrollingCache = 3;
		    public static final int AbsListView_textFilterEnabled = 4;
		    public static final int AbsListView_xtranscriptMode = 5;
		    public static final int AbsListView_xcacheColorHint = 6;
		    public static final int AbsListView_fastScrollEnabled = 7;
		    public static final int AbsListView_xsmoothScrollbar = 8;
		    public static final int AbsListView_choiceMode = 9;
		    public static final int AbsListView_fastScrollAlwaysVisible = 10;

		    public static final int[] ListView = {2130772093, 2130772094, 2130772095, 2130772096,
			            2130772097};
			    public static final int ListView_dividerHeight = 0;
			    public static final int ListView_headerDividersEnabled = 1;
			    public static final int ListView_footerDividersEnabled = 2;
			    public static final int ListView_overScrollHeader = 3;
			    public static final int ListView_overScrollFooter = 4;


		public static final int[] ToolBar={2130771997};
		public static final int ToolBar_itemWidth=0;
    }
}
