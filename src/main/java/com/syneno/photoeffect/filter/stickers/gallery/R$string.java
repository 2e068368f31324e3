/*
 * Holds compile-time integer constants that name string resources, so other code can pass one of
 * these numbers to the Android resource APIs and get back localized text. There are no methods, no
 * mutable state and no call order to respect: each field is a public static final int with a
 * literal value, and the private constructor stops any instance from being made. Callers read a
 * field, such as app_name, and hand it to Context.getString(int), Resources.getString(int),
 * Resources.getText(int) or TextView.setText(int), which look up the text for the current
 * configuration. The class works as a lookup table only; the strings themselves live outside this
 * class and are never held by it.
 */
package com.syneno.photoeffect.filter.stickers.gallery;

/**
 * Declared final with only static members, so it can be neither subclassed nor usefully
 * instantiated. The dollar sign is a legal Java identifier character, so the type is referenced in
 * source exactly as R$string. Because every field is a constant expression, a field can serve as a
 * case label in a switch on an int, for example in a handler that branches on the resource id it
 * was given.
 */
public final class R$string {
    /**
     * Lowest value in the class; from here the values increase line by line down to the last
     * field. Each initializer is a literal, so javac copies the number into every class that reads
     * the field instead of loading it at run time. A value edited here therefore has no effect on
     * already-compiled callers until they are rebuilt too, and a mismatch makes the platform look
     * up the wrong text or throw Resources.NotFoundException.
     */
    public static final int InstaBox = 2131689472;
    public static final int InstaBoxIntroduce = 2131689473;
    /**
     * Like the rest of the fields, this is only an int identifier, not the text it selects. Code
     * that needs the characters must call getString with this number; concatenating the field into
     * a String yields the decimal digits 2131689474, not the resource content.
     */
    public static final int SDK_KEY_HERE = 2131689474;
    /**
     * Values from InstaBox at 2131689472 through UMUpdateTitle at 2131689489 rise by exactly one
     * per line, eighteen fields for eighteen consecutive numbers. That adjacency holds only for
     * this stretch, so code must still name each field rather than derive one id by adding an
     * offset to another.
     */
    public static final int Total_Cnt = 2131689475;
    public static final int UMAppUpdate = 2131689476;
    public static final int UMBreak_Network = 2131689477;
    public static final int UMDialog_InstallAPK = 2131689478;
    public static final int UMGprsCondition = 2131689479;
    public static final int UMIgnore = 2131689480;
    public static final int UMNewVersion = 2131689481;
    public static final int UMNotNow = 2131689482;
    public static final int UMTargetSize = 2131689483;
    public static final int UMToast_IsUpdating = 2131689484;
    public static final int UMUpdateCheck = 2131689485;
    public static final int UMUpdateContent = 2131689486;
    public static final int UMUpdateNow = 2131689487;
    public static final int UMUpdateSize = 2131689488;
    public static final int UMUpdateTitle = 2131689489;
    /**
     * These names start with long runs of underscores and are still ordinary identifiers. A
     * reference has to repeat the exact count of underscores on both sides, because a single
     * character more or less names a different, undeclared field and the build fails.
     */
    public static final int ___________________Audio____________________________ = 2131689490;
    public static final int ___________________IconList____________________________ = 2131689491;
    public static final int ___________________Save____________________________ = 2131689492;
    public static final int ___________________SpecialEffect____________________________ = 2131689493;
    public static final int ___________________Sticker____________________________ = 2131689494;
    public static final int ___________________VideoEditor____________________________ = 2131689495;
    public static final int ___________________VideoToAudio____________________________ = 2131689496;
    public static final int ___________________facebook____________________________ = 2131689497;
    public static final int ___________________share____________________________ = 2131689498;
    /**
     * The abc_ entries occupy 27 consecutive lines with values 2131689499 through 2131689525.
     * Entries are sorted by name in ASCII order, which is why uppercase-initial names such as
     * UMUpdateTitle and underscore-initial names come before these lowercase ones.
     */
    public static final int abc_action_bar_home_description = 2131689499;
    public static final int abc_action_bar_up_description = 2131689500;
    public static final int abc_action_menu_overflow_description = 2131689501;
    public static final int abc_action_mode_done = 2131689502;
    public static final int abc_activity_chooser_view_see_all = 2131689503;
    public static final int abc_activitychooserview_choose_application = 2131689504;
    public static final int abc_capital_off = 2131689505;
    public static final int abc_capital_on = 2131689506;
    public static final int abc_menu_alt_shortcut_label = 2131689507;
    public static final int abc_menu_ctrl_shortcut_label = 2131689508;
    public static final int abc_menu_delete_shortcut_label = 2131689509;
    public static final int abc_menu_enter_shortcut_label = 2131689510;
    public static final int abc_menu_function_shortcut_label = 2131689511;
    public static final int abc_menu_meta_shortcut_label = 2131689512;
    public static final int abc_menu_shift_shortcut_label = 2131689513;
    public static final int abc_menu_space_shortcut_label = 2131689514;
    public static final int abc_menu_sym_shortcut_label = 2131689515;
    public static final int abc_prepend_shortcut_label = 2131689516;
    public static final int abc_search_hint = 2131689517;
    public static final int abc_searchview_description_clear = 2131689518;
    public static final int abc_searchview_description_query = 2131689519;
    public static final int abc_searchview_description_search = 2131689520;
    public static final int abc_searchview_description_submit = 2131689521;
    public static final int abc_searchview_description_voice = 2131689522;
    public static final int abc_shareactionprovider_share_with = 2131689523;
    public static final int abc_shareactionprovider_share_with_application = 2131689524;
    public static final int abc_toolbar_collapse_description = 2131689525;
    public static final int ad_go = 2131689526;
    public static final int ad_sponsored = 2131689527;
    /**
     * Despite the word id in its name, the field carries a resource number and nothing more.
     * Whatever text this resource resolves to has to be fetched through the resource APIs before
     * it can be handed to code that expects that text.
     */
    public static final int admob_app_id = 2131689528;
    public static final int alert_dialog_cancel = 2131689529;
    public static final int alert_dialog_ok = 2131689530;
    public static final int all_back_message = 2131689531;
    public static final int androidx_startup = 2131689532;
    public static final int app_name = 2131689533;
    /**
     * Here the step to the next field is two rather than one: app_name_show is 2131689534 and
     * appbar_scrolling_view_behavior is 2131689536. The values are ordered but not dense, so no
     * loop over a numeric range may assume that each number in it maps to a field declared here.
     */
    public static final int app_name_show = 2131689534;
    public static final int appbar_scrolling_view_behavior = 2131689536;
    public static final int are_you_back = 2131689537;
    public static final int are_you_quite = 2131689538;
    public static final int atleast_one_file = 2131689539;
    public static final int audio_cut_start = 2131689540;
    public static final int audio_greats = 2131689541;
    public static final int audio_is_failure = 2131689542;
    public static final int audio_is_saving = 2131689543;
    public static final int audio_saveing = 2131689544;
    public static final int back = 2131689545;
    public static final int back_new = 2131689546;
    public static final int basic_align = 2131689547;
    public static final int basic_shadow = 2131689548;
    public static final int basic_space = 2131689549;
    public static final int basic_stroke = 2131689550;
    public static final int basic_underline = 2131689551;
    public static final int bottom_sheet_behavior = 2131689552;
    public static final int box_back_audio_message = 2131689553;
    public static final int box_back_canel = 2131689554;
    public static final int box_back_message = 2131689555;
    public static final int box_back_title = 2131689556;
    public static final int box_back_yes = 2131689557;
    public static final int button_allow = 2131689558;
    public static final int button_deny = 2131689559;
    public static final int button_sure = 2131689560;
    /**
     * A second spot where neighbouring values are not adjacent: button_sure on the previous line
     * is 2131689560 and this field is 2131689563, a step of three. Sorting by name is what fixes
     * the order; the numbers merely follow it upward.
     */
    public static final int character_counter_content_description = 2131689563;
    public static final int character_counter_overflowed_content_description = 2131689564;
    /**
     * If the text behind this id holds format specifiers, callers should use getString(int,
     * Object...), which formats with java.util.Formatter rules. Surplus arguments are ignored by
     * the formatter, while a specifier with no matching argument throws
     * MissingFormatArgumentException at the call site rather than at build time.
     */
    public static final int character_counter_pattern = 2131689565;
    public static final int chip_text = 2131689566;
    public static final int clear_text_end_icon_content_description = 2131689567;
    public static final int click_change_color = 2131689568;
    public static final int click_to_add_music = 2131689569;
    /**
     * Names in this cn_ group contain digit runs and short letter groups and are used exactly as
     * written. They are plain constants like the others, running consecutively from 2131689570 to
     * 2131689585, and nothing in this class ties their digits to the values they hold.
     */
    public static final int cn_1719214265946325169 = 2131689570;
    public static final int cn_3233797867769894038 = 2131689571;
    public static final int cn_3558379473330497217 = 2131689572;
    public static final int cn_7560710149464189166 = 2131689573;
    public static final int cn_hs_fi_fyywngzynts = 2131689574;
    public static final int cn_hs_hs_mx_cod_bkdo = 2131689575;
    public static final int cn_hs_hs_mx_cod_poonlkmu = 2131689576;
    public static final int cn_hs_kjjigfhp_ynyqj = 2131689577;
    public static final int cn_hs_mfaj_hwfxm = 2131689578;
    public static final int cn_hs_nsuzy_mnsy_ynu = 2131689579;
    public static final int cn_hs_rfsd_fix = 2131689580;
    public static final int cn_hs_sty_jfxd_ytzxj = 2131689581;
    public static final int cn_hs_wfyj_htsyjsy = 2131689582;
    public static final int cn_hs_wfyj_ynyqj = 2131689583;
    public static final int cn_n2847425182511604823 = 2131689584;
    public static final int cn_n8495161939045709704 = 2131689585;
    /**
     * Values keep climbing by one from com_mopub_nativeads_sponsored_by at 2131689586 through cute
     * at 2131689608, covering the block of common_ entries in between. Callers treat each one
     * independently; nothing here groups them into an array or enum.
     */
    public static final int com_mopub_nativeads_sponsored_by = 2131689586;
    public static final int common_google_play_services_enable_button = 2131689587;
    public static final int common_google_play_services_enable_text = 2131689588;
    public static final int common_google_play_services_enable_title = 2131689589;
    public static final int common_google_play_services_install_button = 2131689590;
    public static final int common_google_play_services_install_text = 2131689591;
    public static final int common_google_play_services_install_title = 2131689592;
    public static final int common_google_play_services_notification_channel_name = 2131689593;
    public static final int common_google_play_services_notification_ticker = 2131689594;
    public static final int common_google_play_services_unknown_issue = 2131689595;
    public static final int common_google_play_services_unsupported_text = 2131689596;
    public static final int common_google_play_services_update_button = 2131689597;
    public static final int common_google_play_services_update_text = 2131689598;
    public static final int common_google_play_services_update_title = 2131689599;
    public static final int common_google_play_services_updating_text = 2131689600;
    public static final int common_google_play_services_wear_update_text = 2131689601;
    public static final int common_open_on_phone = 2131689602;
    public static final int common_signin_button_text = 2131689603;
    public static final int common_signin_button_text_long = 2131689604;
    public static final int connect_failed = 2131689605;
    public static final int content = 2131689606;
    public static final int cut_prompt = 2131689607;
    public static final int cute = 2131689608;
    /**
     * delete is 2131689611 while cute just above is 2131689608, so the step is three. Any table in
     * calling code that maps these ids to behaviour must list each constant explicitly, since the
     * arithmetic distance between neighbours varies.
     */
    public static final int delete = 2131689611;
    public static final int dialog_ad_back = 2131689612;
    public static final int dialog_cancel = 2131689613;
    public static final int dialog_message = 2131689614;
    public static final int dialog_ok = 2131689615;
    public static final int dialog_prompt = 2131689616;
    public static final int dialog_save_message = 2131689617;
    public static final int dlg_processing = 2131689618;
    public static final int download = 2131689619;
    public static final int download_failure = 2131689620;
    public static final int downloaded = 2131689621;
    public static final int edit_animation = 2131689622;
    public static final int edit_copy = 2131689623;
    public static final int edit_cut = 2131689624;
    public static final int edit_edit = 2131689625;
    public static final int edit_filter = 2131689626;
    public static final int edit_fitbg = 2131689627;
    public static final int edit_frame = 2131689628;
    public static final int edit_fx = 2131689629;
    public static final int edit_hint = 2131689630;
    public static final int edit_music_dialog_music_volume = 2131689631;
    public static final int edit_music_dialog_original_volume = 2131689632;
    public static final int edit_reverse = 2131689633;
    public static final int edit_rotate = 2131689634;
    public static final int edit_rotate_flipH = 2131689635;
    public static final int edit_rotate_flipV = 2131689636;
    public static final int edit_rotate_left = 2131689637;
    public static final int edit_rotate_right = 2131689638;
    public static final int edit_sticker = 2131689639;
    public static final int edit_text = 2131689640;
    public static final int edit_time = 2131689641;
    public static final int edit_trans = 2131689642;
    public static final int effect_manager = 2131689643;
    public static final int emoji = 2131689644;
    public static final int emoji2 = 2131689645;
    public static final int enjoy_the_app = 2131689646;
    public static final int error_icon_content_description = 2131689647;
    public static final int error_video_duration_too_short = 2131689648;
    public static final int exit = 2131689649;
    /**
     * exposed_dropdown_menu_content_description sits at 2131689653 after exit at 2131689649, a
     * step of four. Later jumps are larger: give_suggestions at 2131689671 follows frame_start at
     * 2131689664, a step of seven.
     */
    public static final int exposed_dropdown_menu_content_description = 2131689653;
    public static final int fab_transformation_scrim_behavior = 2131689654;
    public static final int fab_transformation_sheet_behavior = 2131689655;
    public static final int facebook = 2131689656;
    public static final int facebook_Sponsored = 2131689657;
    public static final int facebook_app_id = 2131689658;
    public static final int fcm_fallback_notification_channel_label = 2131689659;
    public static final int file_wrong = 2131689661;
    public static final int frame_all = 2131689662;
    public static final int frame_end = 2131689663;
    public static final int frame_start = 2131689664;
    public static final int give_suggestions = 2131689671;
    public static final int go = 2131689672;
    public static final int handle_complete = 2131689679;
    public static final int heart = 2131689680;
    public static final int heart2 = 2131689681;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689682;
    public static final int hint_material_used = 2131689683;
    public static final int hint_quit_management_mode = 2131689684;
    public static final int home_gallery = 2131689685;
    public static final int home_recommend = 2131689686;
    public static final int home_record = 2131689687;
    public static final int home_share_introduce = 2131689688;
    public static final int home_share_url = 2131689689;
    public static final int icon_content_description = 2131689690;
    public static final int icon_desc = 2131689691;
    public static final int image_desc = 2131689692;
    public static final int instagram = 2131689693;
    public static final int is_saving_are_you_back = 2131689694;
    public static final int is_saving_are_you_quite = 2131689695;
    /**
     * This pair of ids is fetched like any other string resource, through getString, before the
     * returned text is used. The fields hold only the numbers 2131689696 and 2131689697, one
     * apart, and carry none of the content that any consumer of that text would need.
     */
    public static final int lens_blur_fragment_shader = 2131689696;
    public static final int lens_blur_vertex_shader = 2131689697;
    public static final int lib_album = 2131689698;
    public static final int lib_back = 2131689699;
    public static final int lib_confirm = 2131689700;
    public static final int loadPicFailure = 2131689701;
    public static final int manager = 2131689702;
    public static final int max_effect_num = 2131689703;
    public static final int max_text_num = 2131689704;
    public static final int menu_settings = 2131689705;
    public static final int more = 2131689706;
    /**
     * The mtrl_ entries run consecutively from 2131689707 to 2131689740, thirty-four fields. Their
     * order is alphabetical, so mtrl_picker_a11y_next_month precedes mtrl_picker_a11y_prev_month,
     * and the numbers follow that order rather than any order of use.
     */
    public static final int mtrl_badge_numberless_content_description = 2131689707;
    public static final int mtrl_chip_close_icon_content_description = 2131689708;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131689709;
    public static final int mtrl_picker_a11y_next_month = 2131689710;
    public static final int mtrl_picker_a11y_prev_month = 2131689711;
    public static final int mtrl_picker_announce_current_selection = 2131689712;
    public static final int mtrl_picker_cancel = 2131689713;
    public static final int mtrl_picker_confirm = 2131689714;
    public static final int mtrl_picker_date_header_selected = 2131689715;
    public static final int mtrl_picker_date_header_title = 2131689716;
    public static final int mtrl_picker_date_header_unselected = 2131689717;
    public static final int mtrl_picker_day_of_week_column_header = 2131689718;
    public static final int mtrl_picker_invalid_format = 2131689719;
    public static final int mtrl_picker_invalid_format_example = 2131689720;
    public static final int mtrl_picker_invalid_format_use = 2131689721;
    public static final int mtrl_picker_invalid_range = 2131689722;
    public static final int mtrl_picker_navigate_to_year_description = 2131689723;
    public static final int mtrl_picker_out_of_range = 2131689724;
    public static final int mtrl_picker_range_header_only_end_selected = 2131689725;
    public static final int mtrl_picker_range_header_only_start_selected = 2131689726;
    public static final int mtrl_picker_range_header_selected = 2131689727;
    public static final int mtrl_picker_range_header_title = 2131689728;
    public static final int mtrl_picker_range_header_unselected = 2131689729;
    public static final int mtrl_picker_save = 2131689730;
    public static final int mtrl_picker_text_input_date_hint = 2131689731;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131689732;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131689733;
    public static final int mtrl_picker_text_input_day_abbr = 2131689734;
    public static final int mtrl_picker_text_input_month_abbr = 2131689735;
    public static final int mtrl_picker_text_input_year_abbr = 2131689736;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131689737;
    public static final int mtrl_picker_toggle_to_day_selection = 2131689738;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131689739;
    public static final int mtrl_picker_toggle_to_year_selection = 2131689740;
    public static final int music_add = 2131689741;
    public static final int music_clean = 2131689742;
    public static final int music_down = 2131689743;
    public static final int music_local = 2131689744;
    public static final int music_my = 2131689745;
    public static final int music_online = 2131689746;
    public static final int music_select = 2131689747;
    public static final int music_str = 2131689748;
    public static final int music_volume = 2131689749;
    /**
     * Short or truncated-looking names such as muti_sel stand as declared; a reference must spell
     * them identically. Renaming a field here without updating every reader breaks compilation of
     * those readers, which surfaces the change early.
     */
    public static final int muti_sel = 2131689750;
    public static final int nav_about = 2131689751;
    public static final int nav_audio_edit = 2131689752;
    public static final int nav_follow = 2131689753;
    public static final int nav_rate = 2131689754;
    public static final int nav_share = 2131689755;
    public static final int nav_swipe = 2131689756;
    public static final int nav_video_editor = 2131689757;
    public static final int nav_video_effect = 2131689758;
    public static final int nav_video_to_audio = 2131689759;
    public static final int no = 2131689760;
    public static final int no_downloaded = 2131689761;
    public static final int no_gallery = 2131689762;
    public static final int no_network = 2131689763;
    public static final int no_network_connection_toast = 2131689764;
    public static final int no_new_material = 2131689765;
    public static final int no_sd_card = 2131689766;
    public static final int offline_notification_text = 2131689767;
    public static final int offline_notification_title = 2131689768;
    public static final int offline_opt_in_confirm = 2131689769;
    public static final int offline_opt_in_confirmation = 2131689770;
    public static final int offline_opt_in_decline = 2131689771;
    public static final int offline_opt_in_message = 2131689772;
    public static final int offline_opt_in_title = 2131689773;
    /**
     * password_toggle_content_description is 2131689775 while offline_opt_in_title before it is
     * 2131689773, another step of two. From here the ids continue upward one at a time through
     * please_select at 2131689790.
     */
    public static final int password_toggle_content_description = 2131689775;
    public static final int path_password_eye = 2131689776;
    public static final int path_password_eye_mask_strike_through = 2131689777;
    public static final int path_password_eye_mask_visible = 2131689778;
    public static final int path_password_strike_through = 2131689779;
    public static final int permission__never_askagain = 2131689780;
    public static final int permission_denied = 2131689781;
    public static final int permission_rationale = 2131689782;
    public static final int photo_selected = 2131689783;
    public static final int photoselector_common_photo_atleast = 2131689784;
    public static final int photoselector_common_photo_deleteall = 2131689785;
    public static final int photoselector_common_photo_max_number = 2131689786;
    public static final int photoselector_common_photo_selected_number = 2131689787;
    public static final int photoselector_common_select_photos = 2131689788;
    public static final int pic_not_exist = 2131689789;
    public static final int please_select = 2131689790;
    /**
     * privacy is 2131689808 and please_select just before it is 2131689790, the widest step
     * between neighbouring fields in the class at eighteen. This again shows that a value's
     * distance from its neighbour says nothing a caller can rely on.
     */
    public static final int privacy = 2131689808;
    public static final int prompt_max_photo_count = 2131689810;
    public static final int quit_string = 2131689811;
    public static final int quit_string2 = 2131689812;
    public static final int rate_5stars = 2131689813;
    public static final int rate_5stars_2 = 2131689814;
    public static final int rate_5stars_left = 2131689815;
    public static final int rate_5stars_right = 2131689816;
    public static final int rate_like = 2131689818;
    public static final int rate_suggest = 2131689820;
    public static final int rate_suggest_left = 2131689821;
    public static final int rate_suggest_right = 2131689822;
    public static final int recommend_back = 2131689826;
    public static final int recommend_blendpic = 2131689827;
    public static final int recommend_downlaod = 2131689828;
    public static final int recommend_instabox = 2131689829;
    public static final int recommend_install = 2131689830;
    public static final int recommend_instasquare = 2131689831;
    public static final int recommend_lidow = 2131689832;
    public static final int recommend_open = 2131689833;
    public static final int recommend_photomirror = 2131689834;
    public static final int recommend_title = 2131689835;
    /**
     * s1 through s7 are seven separate constants, 2131689837 to 2131689843, not elements of an
     * array. Here s1 plus two happens to equal s3, but that only reflects their adjacency in the
     * sorted list; code wanting the nth entry should index a local array built from the named
     * fields.
     */
    public static final int s1 = 2131689837;
    public static final int s2 = 2131689838;
    public static final int s3 = 2131689839;
    public static final int s4 = 2131689840;
    public static final int s5 = 2131689841;
    public static final int s6 = 2131689842;
    public static final int s7 = 2131689843;
    /**
     * search_menu_title at 2131689856 follows s7 at 2131689843, a step of thirteen. After it the
     * values go up by one through set_default_ringtone at 2131689868 before another jump.
     */
    public static final int search_menu_title = 2131689856;
    public static final int sel_all = 2131689857;
    public static final int select_all = 2131689858;
    public static final int select_audio_destroy = 2131689859;
    public static final int select_audio_no_decodec = 2131689860;
    public static final int select_pic_doc = 2131689861;
    public static final int select_video_destroy = 2131689862;
    public static final int select_video_no_audio = 2131689863;
    public static final int select_video_no_decodec = 2131689864;
    public static final int select_video_no_support = 2131689865;
    public static final int set_default_alarm = 2131689866;
    public static final int set_default_notification = 2131689867;
    public static final int set_default_ringtone = 2131689868;
    public static final int share = 2131689873;
    public static final int share_app_name = 2131689874;
    public static final int share_facebook = 2131689875;
    public static final int share_instagram = 2131689876;
    public static final int share_more = 2131689877;
    public static final int share_qq = 2131689878;
    public static final int share_save = 2131689879;
    public static final int share_to = 2131689880;
    public static final int share_weibo = 2131689881;
    public static final int single_sel = 2131689882;
    /**
     * Single-word names like star, sure and yes are as valid as the long ones; the constant's name
     * is all that links source code to the number. Two different names never share a value here,
     * because the values strictly increase down the list.
     */
    public static final int star = 2131689883;
    public static final int start_now = 2131689884;
    public static final int status_bar_notification_info_overflow = 2131689885;
    public static final int stickers = 2131689886;
    public static final int sure = 2131689887;
    public static final int sys_setting = 2131689888;
    public static final int tab_history = 2131689889;
    public static final int tab_library = 2131689890;
    public static final int tag_app_from = 2131689891;
    public static final int tag_made_with = 2131689892;
    public static final int take_pic_fail = 2131689893;
    public static final int thanks_for_your_love = 2131689894;
    /**
     * The theme_ block covers twelve consecutive values from 2131689895 to 2131689906. The
     * alphabetical sort puts theme_random before theme_transparency and theme_wave, independent of
     * any display order a screen might use.
     */
    public static final int theme_butterfly = 2131689895;
    public static final int theme_circle = 2131689896;
    public static final int theme_dynamic = 2131689897;
    public static final int theme_enter = 2131689898;
    public static final int theme_exit = 2131689899;
    public static final int theme_fence = 2131689900;
    public static final int theme_flower = 2131689901;
    public static final int theme_gate = 2131689902;
    public static final int theme_push = 2131689903;
    public static final int theme_random = 2131689904;
    public static final int theme_transparency = 2131689905;
    public static final int theme_wave = 2131689906;
    public static final int tips = 2131689907;
    public static final int title_activity_main = 2131689908;
    public static final int title_activity_video_reverse = 2131689909;
    public static final int title_archive = 2131689910;
    public static final int title_gif = 2131689911;
    public static final int title_search = 2131689912;
    public static final int toast_time_too_short = 2131689914;
    public static final int tool_edit = 2131689915;
    public static final int tool_effect = 2131689916;
    public static final int tool_gif = 2131689917;
    public static final int tool_music = 2131689918;
    public static final int tool_theme = 2131689919;
    public static final int tool_time = 2131689920;
    public static final int top_label_bar_back = 2131689921;
    /**
     * Numbered variants like trans_blinds_1 to trans_blinds_6 are independent constants. For the
     * single-digit suffixes the order matches the digits, 2131689923 for _1 up to 2131689928 for
     * _6, but that breaks once suffixes reach two digits.
     */
    public static final int trans_blinds = 2131689922;
    public static final int trans_blinds_1 = 2131689923;
    public static final int trans_blinds_2 = 2131689924;
    public static final int trans_blinds_3 = 2131689925;
    public static final int trans_blinds_4 = 2131689926;
    public static final int trans_blinds_5 = 2131689927;
    public static final int trans_blinds_6 = 2131689928;
    public static final int trans_burn = 2131689929;
    public static final int trans_color_gradient = 2131689930;
    public static final int trans_diamond = 2131689931;
    public static final int trans_diamond_1 = 2131689932;
    public static final int trans_diamond_2 = 2131689933;
    public static final int trans_diamond_3 = 2131689934;
    public static final int trans_diamond_4 = 2131689935;
    public static final int trans_diamond_5 = 2131689936;
    public static final int trans_diamond_6 = 2131689937;
    public static final int trans_diamond_7 = 2131689938;
    public static final int trans_diamond_8 = 2131689939;
    public static final int trans_feather = 2131689940;
    public static final int trans_feather_1 = 2131689941;
    public static final int trans_feather_2 = 2131689942;
    public static final int trans_feather_3 = 2131689943;
    public static final int trans_feather_4 = 2131689944;
    public static final int trans_feather_5 = 2131689945;
    public static final int trans_feather_6 = 2131689946;
    public static final int trans_fence = 2131689947;
    public static final int trans_gate = 2131689948;
    /**
     * trans_gate_10 is 2131689950, between trans_gate_1 at 2131689949 and trans_gate_2 at
     * 2131689951, because names are compared character by character and the character 1 precedes
     * 2. So the id for suffix n is not trans_gate_1 plus n minus one: for n equal to 2 that
     * formula gives 2131689950, which is trans_gate_10.
     */
    public static final int trans_gate_1 = 2131689949;
    public static final int trans_gate_10 = 2131689950;
    public static final int trans_gate_2 = 2131689951;
    public static final int trans_gate_3 = 2131689952;
    public static final int trans_gate_4 = 2131689953;
    public static final int trans_gate_5 = 2131689954;
    public static final int trans_gate_6 = 2131689955;
    public static final int trans_gate_7 = 2131689956;
    public static final int trans_gate_8 = 2131689957;
    public static final int trans_gate_9 = 2131689958;
    public static final int trans_gradient = 2131689959;
    public static final int trans_none = 2131689960;
    /**
     * The same ordering applies to trans_o_1 through trans_o_16: _10 to _16 come right after _1,
     * so trans_o_2 is 2131689970, not 2131689963. Code selecting one of these by a numeric index
     * needs an explicit list of fields in the intended order.
     */
    public static final int trans_o = 2131689961;
    public static final int trans_o_1 = 2131689962;
    public static final int trans_o_10 = 2131689963;
    public static final int trans_o_11 = 2131689964;
    public static final int trans_o_12 = 2131689965;
    public static final int trans_o_13 = 2131689966;
    public static final int trans_o_14 = 2131689967;
    public static final int trans_o_15 = 2131689968;
    public static final int trans_o_16 = 2131689969;
    public static final int trans_o_2 = 2131689970;
    public static final int trans_o_3 = 2131689971;
    public static final int trans_o_4 = 2131689972;
    public static final int trans_o_5 = 2131689973;
    public static final int trans_o_6 = 2131689974;
    public static final int trans_o_7 = 2131689975;
    public static final int trans_o_8 = 2131689976;
    public static final int trans_o_9 = 2131689977;
    /**
     * trans_oval has 22 suffixed entries plus the bare trans_oval at 2131689978. With the same
     * sorting, trans_oval_2 at 2131689990 sits after trans_oval_19 at 2131689989, and trans_oval_9
     * is the last of the group at 2131690000.
     */
    public static final int trans_oval = 2131689978;
    public static final int trans_oval_1 = 2131689979;
    public static final int trans_oval_10 = 2131689980;
    public static final int trans_oval_11 = 2131689981;
    public static final int trans_oval_12 = 2131689982;
    public static final int trans_oval_13 = 2131689983;
    public static final int trans_oval_14 = 2131689984;
    public static final int trans_oval_15 = 2131689985;
    public static final int trans_oval_16 = 2131689986;
    public static final int trans_oval_17 = 2131689987;
    public static final int trans_oval_18 = 2131689988;
    public static final int trans_oval_19 = 2131689989;
    public static final int trans_oval_2 = 2131689990;
    public static final int trans_oval_20 = 2131689991;
    public static final int trans_oval_21 = 2131689992;
    public static final int trans_oval_22 = 2131689993;
    public static final int trans_oval_3 = 2131689994;
    public static final int trans_oval_4 = 2131689995;
    public static final int trans_oval_5 = 2131689996;
    public static final int trans_oval_6 = 2131689997;
    public static final int trans_oval_7 = 2131689998;
    public static final int trans_oval_8 = 2131689999;
    public static final int trans_oval_9 = 2131690000;
    public static final int trans_random = 2131690001;
    public static final int trans_ripple = 2131690002;
    public static final int trans_screw = 2131690003;
    /**
     * trans_sector runs to suffix 26, making it the largest numbered family here; its final member
     * in sorted order is trans_sector_9 at 2131690030, while trans_sector_26 sits at 2131690023.
     * Any code that picks a random member must draw from a list of these constants, not from a
     * contiguous range of ints keyed on the suffix.
     */
    public static final int trans_sector = 2131690004;
    public static final int trans_sector_1 = 2131690005;
    public static final int trans_sector_10 = 2131690006;
    public static final int trans_sector_11 = 2131690007;
    public static final int trans_sector_12 = 2131690008;
    public static final int trans_sector_13 = 2131690009;
    public static final int trans_sector_14 = 2131690010;
    public static final int trans_sector_15 = 2131690011;
    public static final int trans_sector_16 = 2131690012;
    public static final int trans_sector_17 = 2131690013;
    public static final int trans_sector_18 = 2131690014;
    public static final int trans_sector_19 = 2131690015;
    public static final int trans_sector_2 = 2131690016;
    public static final int trans_sector_20 = 2131690017;
    public static final int trans_sector_21 = 2131690018;
    public static final int trans_sector_22 = 2131690019;
    public static final int trans_sector_23 = 2131690020;
    public static final int trans_sector_24 = 2131690021;
    public static final int trans_sector_25 = 2131690022;
    public static final int trans_sector_26 = 2131690023;
    public static final int trans_sector_3 = 2131690024;
    public static final int trans_sector_4 = 2131690025;
    public static final int trans_sector_5 = 2131690026;
    public static final int trans_sector_6 = 2131690027;
    public static final int trans_sector_7 = 2131690028;
    public static final int trans_sector_8 = 2131690029;
    public static final int trans_sector_9 = 2131690030;
    /**
     * trans_t has twelve suffixed entries; trans_t_12 is 2131690035 and trans_t_2 is 2131690036,
     * following the same text-order rule. trans_transparency and trans_wave come after because
     * their letters sort after the underscore.
     */
    public static final int trans_t = 2131690031;
    public static final int trans_t_1 = 2131690032;
    public static final int trans_t_10 = 2131690033;
    public static final int trans_t_11 = 2131690034;
    public static final int trans_t_12 = 2131690035;
    public static final int trans_t_2 = 2131690036;
    public static final int trans_t_3 = 2131690037;
    public static final int trans_t_4 = 2131690038;
    public static final int trans_t_5 = 2131690039;
    public static final int trans_t_6 = 2131690040;
    public static final int trans_t_7 = 2131690041;
    public static final int trans_t_8 = 2131690042;
    public static final int trans_t_9 = 2131690043;
    public static final int trans_transparency = 2131690044;
    public static final int trans_wave = 2131690045;
    public static final int trans_wave_1 = 2131690046;
    public static final int trans_wave_2 = 2131690047;
    public static final int trans_wave_3 = 2131690048;
    public static final int trans_wave_4 = 2131690049;
    public static final int txt_giftad_title = 2131690050;
    /**
     * From here a run of identically prefixed entries goes up by one from 2131690051 to
     * 2131690079. Some of these names end in _formatter or _prefix; if their text holds format
     * specifiers, they are read with the Object varargs overload of getString.
     */
    public static final int umeng_common_action_cancel = 2131690051;
    public static final int umeng_common_action_continue = 2131690052;
    public static final int umeng_common_action_info_exist = 2131690053;
    public static final int umeng_common_action_pause = 2131690054;
    public static final int umeng_common_download_failed = 2131690055;
    public static final int umeng_common_download_finish = 2131690056;
    public static final int umeng_common_download_notification_prefix = 2131690057;
    public static final int umeng_common_icon = 2131690058;
    public static final int umeng_common_info_interrupt = 2131690059;
    public static final int umeng_common_network_break_alert = 2131690060;
    public static final int umeng_common_patch_finish = 2131690061;
    public static final int umeng_common_pause_notification_prefix = 2131690062;
    public static final int umeng_common_silent_download_finish = 2131690063;
    public static final int umeng_common_start_download_notification = 2131690064;
    public static final int umeng_common_start_patch_notification = 2131690065;
    public static final int umeng_fb_back = 2131690066;
    public static final int umeng_fb_contact_info = 2131690067;
    public static final int umeng_fb_contact_info_hint = 2131690068;
    public static final int umeng_fb_contact_title = 2131690069;
    public static final int umeng_fb_contact_update_at = 2131690070;
    public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131690071;
    public static final int umeng_fb_notification_content_formatter_single_msg = 2131690072;
    public static final int umeng_fb_notification_ticker_text = 2131690073;
    public static final int umeng_fb_powered_by = 2131690074;
    public static final int umeng_fb_reply_content_default = 2131690075;
    public static final int umeng_fb_reply_content_hint = 2131690076;
    public static final int umeng_fb_reply_date_default = 2131690077;
    public static final int umeng_fb_send = 2131690078;
    public static final int umeng_fb_title = 2131690079;
    /**
     * video_great3 at 2131690084 precedes video_greats at 2131690085 because the digit 3 sorts
     * before the letter s. video_choose_wrong just above is 2131690082, so another step of two
     * occurs here.
     */
    public static final int video = 2131690080;
    public static final int video_award_message = 2131690081;
    public static final int video_choose_wrong = 2131690082;
    public static final int video_great3 = 2131690084;
    public static final int video_greats = 2131690085;
    public static final int video_is_failure = 2131690086;
    public static final int video_is_saving = 2131690087;
    public static final int video_lib_album = 2131690088;
    public static final int video_lib_back = 2131690089;
    public static final int video_lib_confirm = 2131690090;
    public static final int video_lib_video = 2131690091;
    public static final int video_min_length = 2131690092;
    public static final int video_no_gallery = 2131690093;
    public static final int video_no_sd_card = 2131690094;
    public static final int video_photo_selected = 2131690095;
    public static final int video_pic_not_exist = 2131690096;
    public static final int video_save_finish = 2131690097;
    public static final int video_saved_to_gallary = 2131690098;
    public static final int video_saveing = 2131690099;
    public static final int video_select_pic_doc = 2131690100;
    public static final int video_take_pic_fail = 2131690101;
    public static final int video_total = 2131690102;
    public static final int video_volume = 2131690103;
    /**
     * The warning_ entries run from 2131690104 to 2131690116 in alphabetical order. Callers that
     * show these texts, for example in a Toast, can pass the int straight to
     * Toast.makeText(Context, int, int), which resolves it through the same resource lookup.
     */
    public static final int warning_failed_connectnet = 2131690104;
    public static final int warning_failed_download = 2131690105;
    public static final int warning_failed_save = 2131690106;
    public static final int warning_failed_wallpaper = 2131690107;
    public static final int warning_gif_count_overflow = 2131690108;
    public static final int warning_no_camera = 2131690109;
    public static final int warning_no_gallery = 2131690110;
    public static final int warning_no_image = 2131690111;
    public static final int warning_no_installed = 2131690112;
    public static final int warning_no_memory = 2131690113;
    public static final int warning_no_sd = 2131690114;
    public static final int warning_no_sdmemory = 2131690115;
    public static final int warning_weichat_no_installed = 2131690116;
    /**
     * The xrefreshview_ group spans 2131690117 to 2131690134 with no steps larger than one. Ids
     * ending in _ago or _last_time may take arguments; calling getString(int) without them returns
     * the text with any specifiers left unexpanded.
     */
    public static final int xrefreshview_footer_hint_click = 2131690117;
    public static final int xrefreshview_footer_hint_complete = 2131690118;
    public static final int xrefreshview_footer_hint_fail = 2131690119;
    public static final int xrefreshview_footer_hint_normal = 2131690120;
    public static final int xrefreshview_footer_hint_ready = 2131690121;
    public static final int xrefreshview_footer_hint_release = 2131690122;
    public static final int xrefreshview_header_hint_loaded = 2131690123;
    public static final int xrefreshview_header_hint_loaded_fail = 2131690124;
    public static final int xrefreshview_header_hint_loading = 2131690125;
    public static final int xrefreshview_header_hint_normal = 2131690126;
    public static final int xrefreshview_header_hint_ready = 2131690127;
    public static final int xrefreshview_header_hint_refreshing = 2131690128;
    public static final int xrefreshview_header_last_time = 2131690129;
    public static final int xrefreshview_never_refresh = 2131690130;
    public static final int xrefreshview_refresh_days_ago = 2131690131;
    public static final int xrefreshview_refresh_hours_ago = 2131690132;
    public static final int xrefreshview_refresh_justnow = 2131690133;
    public static final int xrefreshview_refresh_minutes_ago = 2131690134;
    /**
     * Highest value in the class. It is 15793512 below Integer.MAX_VALUE of 2147483647, so every
     * value here is a positive int. Across all 600 fields the numbers span 2131689472 to
     * 2131690135, a range of 664 integers, which again shows they are not packed one after
     * another.
     */
    public static final int yes = 2131690135;

    /**
     * Private and empty, so no code outside this class can create an instance; with the class also
     * final, the constants are reachable only as static fields such as R$string.yes.
     */
    private R$string() {
    }
}
