/*
 * Defines 826 named int constants in a holder class that is never instantiated, so callers only
 * read its static fields by name. From the first constant down to the xrefreshview group, the
 * names run in character-code order and the values rise strictly with them, so no two constants in
 * that run share a value. A trailing run at the end breaks that order, but each of its values
 * fills a number the main run skips, at the point where its name would sort.
 */
package com.syneno.photoeffect.filter.stickers.gallery;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated from outside; the dollar sign is a legal identifier character, so readers write
 * R$id.NAME exactly as spelled.
 */
public final class R$id {
    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant:
     * a class that reads it gets the number copied in when that class is compiled, so changing a
     * value here only reaches classes that are compiled again. Such constants can also serve as
     * case labels in a switch.
     */
    public static final int BOTTOM_END = 2131296257;
    /**
     * The sequence has holes. BOTTOM_START is 2131296258 and ChangeStyleImage is 2131296260, so no
     * constant here holds 2131296259. Code that walks a numeric range and expects every number to
     * map to a name here will find gaps such as this one.
     */
    public static final int BOTTOM_START = 2131296258;
    public static final int ChangeStyleImage = 2131296260;
    /**
     * Capital letters sort before lower-case ones by character code, so EditBtn, FILL and the rest
     * of the upper-case names come first. That is why TimeBtn at 2131296274 comes ahead of
     * accessibility_action_clickable_span at 2131296276, even though a case-blind ordering would
     * put the lower-case name first.
     */
    public static final int EditBtn = 2131296261;
    /**
     * Names are case-sensitive. FILL (2131296262) and fill (2131296629) are separate constants
     * with different values, so typing one for the other still compiles but yields a different
     * number.
     */
    public static final int FILL = 2131296262;
    public static final int FrameLayout1 = 2131296264;
    /**
     * A name that is a prefix of another sorts first, so FrameLayout1 (2131296264) comes just
     * ahead of FrameLayout1_share (2131296265). The same rule orders edit before editText1 further
     * down.
     */
    public static final int FrameLayout1_share = 2131296265;
    public static final int MusicBtn = 2131296267;
    public static final int STROKE = 2131296269;
    public static final int TOP_END = 2131296271;
    public static final int TOP_START = 2131296272;
    /**
     * ThemeBtn (2131296273) follows TOP_START (2131296272) because the second letters compare as
     * 'O' (code 79) against 'h' (code 104), not alphabetically with case folded.
     */
    public static final int ThemeBtn = 2131296273;
    public static final int TimeBtn = 2131296274;
    /**
     * From here through accessibility_custom_action_9 there are 33 consecutive values, 2131296276
     * to 2131296308, with no holes. The constants ordered by name and the values in ascending
     * order line up one to one.
     */
    public static final int accessibility_action_clickable_span = 2131296276;
    /**
     * The numbered suffixes are ordered as text, not as numbers. _0 is 2131296277, _1 is
     * 2131296278, and _10 is 2131296279. Adding 2 to _0 gives 2131296279, which is _10, not _2. A
     * value for index N has to come from the named constant or from a table built from the names,
     * never from _0 plus N.
     */
    public static final int accessibility_custom_action_0 = 2131296277;
    public static final int accessibility_custom_action_1 = 2131296278;
    public static final int accessibility_custom_action_10 = 2131296279;
    public static final int accessibility_custom_action_11 = 2131296280;
    public static final int accessibility_custom_action_12 = 2131296281;
    public static final int accessibility_custom_action_13 = 2131296282;
    public static final int accessibility_custom_action_14 = 2131296283;
    public static final int accessibility_custom_action_15 = 2131296284;
    public static final int accessibility_custom_action_16 = 2131296285;
    public static final int accessibility_custom_action_17 = 2131296286;
    public static final int accessibility_custom_action_18 = 2131296287;
    public static final int accessibility_custom_action_19 = 2131296288;
    /**
     * _2 gets 2131296289, right after _19 at 2131296288, because "2" sorts after every string that
     * starts with "1". Likewise _3 (2131296300) follows _29, and _4 (2131296303) follows _31.
     */
    public static final int accessibility_custom_action_2 = 2131296289;
    public static final int accessibility_custom_action_20 = 2131296290;
    public static final int accessibility_custom_action_21 = 2131296291;
    public static final int accessibility_custom_action_22 = 2131296292;
    public static final int accessibility_custom_action_23 = 2131296293;
    public static final int accessibility_custom_action_24 = 2131296294;
    public static final int accessibility_custom_action_25 = 2131296295;
    public static final int accessibility_custom_action_26 = 2131296296;
    public static final int accessibility_custom_action_27 = 2131296297;
    public static final int accessibility_custom_action_28 = 2131296298;
    public static final int accessibility_custom_action_29 = 2131296299;
    public static final int accessibility_custom_action_3 = 2131296300;
    public static final int accessibility_custom_action_30 = 2131296301;
    public static final int accessibility_custom_action_31 = 2131296302;
    public static final int accessibility_custom_action_4 = 2131296303;
    public static final int accessibility_custom_action_5 = 2131296304;
    public static final int accessibility_custom_action_6 = 2131296305;
    public static final int accessibility_custom_action_7 = 2131296306;
    public static final int accessibility_custom_action_8 = 2131296307;
    public static final int accessibility_custom_action_9 = 2131296308;
    /**
     * action0 (2131296309) precedes action_bar (2131296310) because the digit '0' (code 48) sorts
     * before '_' (code 95).
     */
    public static final int action0 = 2131296309;
    public static final int action_bar = 2131296310;
    public static final int action_bar_activity_content = 2131296311;
    public static final int action_bar_container = 2131296312;
    public static final int action_bar_root = 2131296313;
    public static final int action_bar_spinner = 2131296314;
    public static final int action_bar_subtitle = 2131296315;
    public static final int action_bar_title = 2131296316;
    public static final int action_container = 2131296317;
    public static final int action_context_bar = 2131296318;
    public static final int action_divider = 2131296319;
    public static final int action_image = 2131296320;
    public static final int action_menu_divider = 2131296321;
    public static final int action_menu_presenter = 2131296322;
    public static final int action_mode_bar = 2131296323;
    public static final int action_mode_bar_stub = 2131296324;
    public static final int action_mode_close_button = 2131296325;
    public static final int action_text = 2131296326;
    /**
     * actions (2131296327) comes after every action_ name, since '_' (95) sorts before 's' (115).
     */
    public static final int actions = 2131296327;
    public static final int activity_bg_store_top_bar = 2131296328;
    public static final int activity_chooser_view_content = 2131296329;
    public static final int activity_main = 2131296330;
    public static final int activity_music_library = 2131296331;
    public static final int activity_store_break = 2131296332;
    public static final int activity_store_button_bar = 2131296333;
    public static final int activity_store_exist_download = 2131296334;
    public static final int activity_store_list_view = 2131296335;
    public static final int activity_store_list_view_fl = 2131296336;
    public static final int activity_store_manager = 2131296337;
    public static final int activity_store_no_download = 2131296338;
    public static final int activity_store_top_bar = 2131296339;
    /**
     * adUnit (2131296341) comes before ad_notification_view (2131296344) because 'U' (85) precedes
     * '_' (95). adchoicesLayout follows at 2131296345 because 'c' (99) is higher still. Numbers
     * 2131296340, 2131296342 and 2131296343 are unused in this stretch.
     */
    public static final int adUnit = 2131296341;
    public static final int ad_notification_view = 2131296344;
    public static final int adchoicesLayout = 2131296345;
    public static final int add = 2131296346;
    public static final int addRes = 2131296347;
    public static final int adjust_height = 2131296349;
    public static final int adjust_width = 2131296350;
    public static final int album_back = 2131296351;
    public static final int alertTitle = 2131296352;
    public static final int always = 2131296354;
    public static final int animation_imgView = 2131296356;
    public static final int animation_view = 2131296357;
    public static final int appName = 2131296359;
    public static final int async = 2131296360;
    public static final int audioPath = 2131296361;
    public static final int audio_paly_btn = 2131296362;
    public static final int audio_paly_img = 2131296363;
    public static final int auto = 2131296364;
    /**
     * backImg (2131296365) sorts ahead of back_container (2131296366) because 'I' (73) is below
     * '_' (95).
     */
    public static final int backImg = 2131296365;
    public static final int back_container = 2131296366;
    public static final int background = 2131296368;
    public static final int base_edit_toolBar = 2131296372;
    public static final int base_edit_view = 2131296373;
    public static final int base_frame_edit_toolBar = 2131296374;
    public static final int basic_bottom_line = 2131296378;
    public static final int basic_color = 2131296379;
    public static final int basic_color_layout = 2131296380;
    public static final int basic_shadow = 2131296381;
    public static final int basic_shadow_layout = 2131296382;
    public static final int basic_stoke = 2131296383;
    public static final int basic_stoke_layout = 2131296384;
    public static final int basic_top_line = 2131296385;
    public static final int beginning = 2131296386;
    public static final int bg_function_area = 2131296388;
    public static final int bg_img = 2131296390;
    public static final int bg_layout = 2131296391;
    public static final int bg_list = 2131296392;
    public static final int bg_list_view = 2131296393;
    public static final int bg_seekbar_layout = 2131296394;
    public static final int big_ad = 2131296395;
    public static final int blocking = 2131296397;
    public static final int blur_seekbar = 2131296398;
    public static final int body = 2131296400;
    public static final int bottom = 2131296402;
    public static final int bottom_bar = 2131296404;
    public static final int bottom_basic = 2131296405;
    public static final int bottom_bg_image = 2131296406;
    public static final int bottom_bubble = 2131296407;
    public static final int bottom_emoji = 2131296408;
    public static final int bottom_finish = 2131296409;
    public static final int bottom_key = 2131296410;
    public static final int bottom_typeface = 2131296412;
    public static final int browser_actions_header_text = 2131296413;
    public static final int browser_actions_menu_item_icon = 2131296414;
    public static final int browser_actions_menu_item_text = 2131296415;
    public static final int browser_actions_menu_items = 2131296416;
    public static final int browser_actions_menu_view = 2131296417;
    /**
     * The bt names show the rule again: btBack through btRight (2131296418 to 2131296422) come
     * first on their capitals, then bt_sel_buttons at 2131296423, then btn_collage_back at
     * 2131296425, since '_' (95) sorts before 'n' (110).
     */
    public static final int btBack = 2131296418;
    public static final int btCamera = 2131296419;
    public static final int btNext = 2131296420;
    public static final int btOK = 2131296421;
    public static final int btRight = 2131296422;
    public static final int bt_sel_buttons = 2131296423;
    /**
     * Between btn_collage_back (2131296425) and btn_gallery_native (2131296432), the trailing run
     * supplies btn_gallery (2131296430) and btn_gallery_camera (2131296431). That leaves
     * 2131296426 through 2131296429 unused.
     */
    public static final int btn_collage_back = 2131296425;
    public static final int btn_gallery_native = 2131296432;
    public static final int btn_giftad_delete = 2131296433;
    public static final int btn_img = 2131296434;
    public static final int btn_label_label = 2131296435;
    public static final int btn_label_love = 2131296436;
    public static final int btn_label_new_year = 2131296437;
    public static final int btn_negative = 2131296440;
    public static final int btn_positive = 2131296442;
    public static final int btn_self_store = 2131296443;
    public static final int btn_start = 2131296444;
    public static final int btn_store = 2131296445;
    public static final int btn_view = 2131296446;
    public static final int btn_view_bg = 2131296447;
    public static final int buttonPanel = 2131296448;
    public static final int button_back = 2131296449;
    public static final int button_basic_Stroke = 2131296450;
    public static final int button_bottom_shadow = 2131296451;
    public static final int button_bottom_shadow_img = 2131296452;
    public static final int button_label_back = 2131296453;
    public static final int button_label_ok = 2131296454;
    public static final int button_left_bottom_shadow = 2131296455;
    public static final int button_left_bottom_shadow_img = 2131296456;
    public static final int button_left_top_shadow = 2131296457;
    public static final int button_left_top_shadow_img = 2131296458;
    public static final int button_right_bottom_shadow = 2131296459;
    public static final int button_right_bottom_shadow_img = 2131296460;
    public static final int button_right_top_shadow = 2131296461;
    public static final int button_right_top_shadow_img = 2131296462;
    public static final int button_top_shadow = 2131296463;
    public static final int button_top_shadow_img = 2131296464;
    public static final int button_underline_dashed = 2131296465;
    public static final int button_underline_double = 2131296466;
    public static final int button_underline_single = 2131296467;
    public static final int buttonsLayout = 2131296468;
    public static final int buttonsSplit = 2131296469;
    public static final int cancel_action = 2131296472;
    public static final int cancel_button = 2131296474;
    public static final int card = 2131296475;
    /**
     * cardView2 (2131296476) comes before card__des (2131296477) because 'V' sorts below '_'.
     * card__des precedes card_btn (2131296478) because its second '_' (95) sorts before 'b' (98).
     */
    public static final int cardView2 = 2131296476;
    public static final int card__des = 2131296477;
    public static final int card_btn = 2131296478;
    public static final int card_icon = 2131296479;
    public static final int card_image = 2131296480;
    public static final int card_label = 2131296481;
    public static final int card_name = 2131296482;
    public static final int card_new = 2131296483;
    public static final int center = 2131296484;
    public static final int centerTimerDesc = 2131296485;
    /**
     * Three names that differ only by case or the next letter sit together: checkBox1 2131296491,
     * checkImg 2131296492, checkbox 2131296493. This follows from 'B' (66) < 'I' (73) < 'b' (98).
     * checkBox1 and checkbox are distinct constants.
     */
    public static final int checkBox1 = 2131296491;
    public static final int checkImg = 2131296492;
    public static final int checkbox = 2131296493;
    public static final int checked = 2131296494;
    public static final int chip = 2131296495;
    public static final int chip_group = 2131296496;
    public static final int chronometer = 2131296498;
    public static final int clear_text = 2131296499;
    public static final int close_btn = 2131296503;
    public static final int collapseActionView = 2131296504;
    public static final int color1 = 2131296505;
    public static final int color1Image = 2131296506;
    public static final int color2 = 2131296507;
    public static final int color2Image = 2131296508;
    public static final int color_gallery_view = 2131296510;
    public static final int color_grid = 2131296511;
    public static final int color_picker_view = 2131296512;
    /**
     * After confirm_button (2131296524) the next value in this run is content at 2131296528.
     * container (2131296527) fills part of that gap from the trailing run, and 2131296525 and
     * 2131296526 stay unused.
     */
    public static final int confirm_button = 2131296524;
    public static final int content = 2131296528;
    public static final int contentPanel = 2131296529;
    public static final int coordinator = 2131296531;
    public static final int copy_view = 2131296532;
    public static final int cta = 2131296535;
    public static final int curTimeView = 2131296536;
    public static final int custom = 2131296538;
    public static final int customPanel = 2131296539;
    public static final int cut = 2131296540;
    public static final int dark = 2131296547;
    public static final int date_picker_actions = 2131296548;
    public static final int decor_content_parent = 2131296549;
    public static final int default_activity_button = 2131296550;
    public static final int delete_icon = 2131296552;
    public static final int design_bottom_sheet = 2131296553;
    public static final int design_menu_item_action_area = 2131296554;
    public static final int design_menu_item_action_area_stub = 2131296555;
    public static final int design_menu_item_text = 2131296556;
    public static final int design_navigation_view = 2131296557;
    public static final int dialog_button = 2131296559;
    public static final int dialog_loading_view = 2131296563;
    public static final int dialog_text = 2131296565;
    public static final int disableHome = 2131296569;
    public static final int down_bg_img = 2131296570;
    public static final int down_download_btn = 2131296571;
    public static final int down_download_btn_img = 2131296572;
    public static final int down_text = 2131296574;
    public static final int download_cursor = 2131296577;
    public static final int download_down_icon = 2131296578;
    public static final int download_view = 2131296581;
    public static final int dropdown_menu = 2131296586;
    public static final int edit = 2131296587;
    public static final int editText1 = 2131296588;
    public static final int edit_item_container = 2131296591;
    public static final int edit_label_layout = 2131296592;
    public static final int edit_layout = 2131296593;
    public static final int edit_query = 2131296595;
    public static final int edit_view_cancel = 2131296596;
    public static final int edit_view_confirm = 2131296597;
    public static final int effect_ok = 2131296606;
    public static final int eidt_label_toor_layout = 2131296609;
    public static final int email_imageview = 2131296610;
    public static final int emojiGridView = 2131296611;
    public static final int emoji_list_layout = 2131296612;
    public static final int end = 2131296613;
    public static final int end_padder = 2131296614;
    public static final int expand_activities_button = 2131296619;
    public static final int expanded_menu = 2131296620;
    public static final int facebook_imageview = 2131296621;
    public static final int fade = 2131296622;
    public static final int fb_ad = 2131296624;
    public static final int fb_header = 2131296625;
    public static final int fb_image = 2131296626;
    public static final int fileicon = 2131296627;
    public static final int filetext = 2131296628;
    public static final int fill = 2131296629;
    public static final int filled = 2131296632;
    public static final int filter = 2131296633;
    public static final int filter_chip = 2131296634;
    public static final int fitBg = 2131296638;
    public static final int fixed = 2131296640;
    public static final int fl_button = 2131296641;
    public static final int fl_cancle = 2131296642;
    public static final int fl_main = 2131296643;
    public static final int fl_show_video = 2131296644;
    public static final int flower = 2131296645;
    public static final int font_download1 = 2131296646;
    public static final int font_download2 = 2131296647;
    public static final int font_list = 2131296648;
    public static final int font_name1 = 2131296649;
    public static final int font_name2 = 2131296650;
    public static final int forever = 2131296651;
    public static final int frame_edit_back = 2131296654;
    public static final int frame_edit_msgView = 2131296655;
    public static final int frame_edit_play = 2131296656;
    public static final int frame_view = 2131296657;
    public static final int frm_container = 2131296658;
    public static final int gallery = 2131296662;
    public static final int gallerybottom = 2131296669;
    public static final int gallerytop = 2131296670;
    public static final int ghost_view = 2131296671;
    public static final int ghost_view_holder = 2131296672;
    public static final int gif_download_icon = 2131296674;
    public static final int gif_grid_image = 2131296675;
    public static final int gif_grid_view = 2131296676;
    public static final int glide_custom_view_target_tag = 2131296690;
    public static final int gone = 2131296692;
    public static final int gpuImageView = 2131296693;
    public static final int gradient = 2131296694;
    public static final int gradientContent = 2131296695;
    public static final int gradientImage = 2131296696;
    /**
     * gridView (2131296698) has grid (2131296697) from the trailing run directly before it, the
     * shorter name sorting first. gradientImage (2131296696) sits just below both.
     */
    public static final int gridView = 2131296698;
    public static final int group_divider = 2131296699;
    public static final int headline = 2131296702;
    public static final int heavy_ad_title = 2131296703;
    public static final int hex_val = 2131296704;
    public static final int home = 2131296706;
    public static final int homeAsUp = 2131296707;
    /**
     * horizontalListView2 jumps to 2131296713 from homeAsUp at 2131296707, so the five numbers
     * 2131296708 to 2131296712 are not used by any constant here.
     */
    public static final int horizontalListView2 = 2131296713;
    public static final int hrzFilter = 2131296714;
    public static final int icon = 2131296715;
    public static final int icon_group = 2131296716;
    public static final int icon_only = 2131296717;
    public static final int ifRoom = 2131296719;
    public static final int image = 2131296720;
    public static final int imageBackGround = 2131296721;
    public static final int imageDownload = 2131296722;
    public static final int imageIcon = 2131296723;
    public static final int imageLayout = 2131296724;
    public static final int imageLike = 2131296725;
    public static final int imageNew = 2131296726;
    public static final int imageOverrideSelect = 2131296727;
    public static final int imageView2 = 2131296729;
    public static final int imageView3 = 2131296730;
    public static final int imageView4 = 2131296731;
    public static final int imageView6 = 2131296733;
    public static final int imageView7 = 2131296734;
    public static final int image_basic = 2131296736;
    public static final int image_bg_image = 2131296737;
    public static final int image_bubble = 2131296738;
    public static final int image_emoji = 2131296739;
    public static final int image_finish = 2131296740;
    public static final int image_key = 2131296741;
    public static final int image_label_back = 2131296742;
    public static final int image_label_ok = 2131296743;
    public static final int image_main = 2131296744;
    public static final int image_typeface = 2131296745;
    public static final int imagebgGridView = 2131296748;
    public static final int imagebg_list_layout = 2131296749;
    public static final int img = 2131296750;
    public static final int imgItemSelect = 2131296751;
    public static final int imgListView = 2131296752;
    public static final int imgSelectView = 2131296753;
    public static final int imgTouchView = 2131296754;
    public static final int imgView = 2131296755;
    public static final int imgView2 = 2131296756;
    public static final int img_ad = 2131296766;
    public static final int img_bigimage_light = 2131296767;
    public static final int img_fit = 2131296769;
    public static final int img_full = 2131296770;
    public static final int img_icon = 2131296771;
    public static final int img_light = 2131296772;
    public static final int img_lock = 2131296774;
    public static final int img_main = 2131296775;
    public static final int img_ok = 2131296776;
    public static final int img_original = 2131296777;
    public static final int img_photoselector_common_bottom_bg = 2131296778;
    public static final int img_photoselector_common_top_bg = 2131296779;
    public static final int img_shadow = 2131296780;
    public static final int img_shadow_horizontal = 2131296781;
    public static final int img_text_basic_color = 2131296782;
    public static final int img_text_basic_shadow = 2131296783;
    public static final int img_text_basic_stoke = 2131296784;
    public static final int img_text_image_bg = 2131296785;
    /**
     * info (2131296787) directly follows indicator (2131296786) from the trailing run, which sorts
     * after img_text_image_bg (2131296785) because "ind" comes after "img".
     */
    public static final int info = 2131296787;
    public static final int instagram_imageview = 2131296789;
    public static final int install_btn = 2131296790;
    public static final int invisible = 2131296791;
    public static final int italic = 2131296792;
    public static final int item_icon = 2131296794;
    public static final int item_icon_select_view = 2131296795;
    public static final int item_icon_select_view_normal = 2131296796;
    public static final int item_image = 2131296797;
    public static final int item_layout = 2131296798;
    public static final int item_text = 2131296799;
    public static final int item_touch_helper_previous_elevation = 2131296800;
    public static final int iv_next = 2131296802;
    public static final int label_bottom_bar_fl = 2131296810;
    public static final int label_fixed_view = 2131296811;
    /**
     * The seven label_ic constants are contiguous, 2131296812 to 2131296818. Within them,
     * label_ic_1 plus (k minus 1) does give label_ic_k, but only because all the suffixes are
     * single digits. The accessibility group above shows that two-digit suffixes would break this.
     */
    public static final int label_ic_1 = 2131296812;
    public static final int label_ic_2 = 2131296813;
    public static final int label_ic_3 = 2131296814;
    public static final int label_ic_4 = 2131296815;
    public static final int label_ic_5 = 2131296816;
    public static final int label_ic_6 = 2131296817;
    public static final int label_ic_7 = 2131296818;
    public static final int label_view_pager = 2131296819;
    public static final int labeled = 2131296820;
    public static final int largeLabel = 2131296821;
    public static final int layout_bg = 2131296822;
    public static final int layout_bottom = 2131296823;
    public static final int layout_mask = 2131296824;
    public static final int layout_pager = 2131296825;
    public static final int layout_selection = 2131296827;
    public static final int layout_trans = 2131296828;
    public static final int left = 2131296829;
    public static final int leftTimerDesc = 2131296830;
    public static final int left_images = 2131296832;
    public static final int leftbutton = 2131296834;
    public static final int leftbuttonImage = 2131296835;
    public static final int leftbuttonText = 2131296836;
    public static final int light = 2131296837;
    public static final int line1 = 2131296838;
    public static final int line3 = 2131296840;
    public static final int linearLayout1 = 2131296843;
    public static final int linear_layout = 2131296845;
    public static final int listMode = 2131296846;
    public static final int listView1 = 2131296847;
    public static final int list_item = 2131296848;
    public static final int list_layout = 2131296849;
    public static final int ly_adchoices = 2131296853;
    public static final int ly_back_ad_container = 2131296854;
    public static final int ly_bigimage_light_animation = 2131296855;
    public static final int ly_blur_bg = 2131296856;
    public static final int ly_card_icon = 2131296858;
    public static final int ly_color_bg = 2131296859;
    public static final int ly_corner = 2131296860;
    public static final int ly_fit = 2131296861;
    public static final int ly_full = 2131296862;
    public static final int ly_img_main = 2131296863;
    public static final int ly_item = 2131296864;
    public static final int ly_light_animation = 2131296865;
    public static final int ly_main = 2131296866;
    public static final int ly_mediaview = 2131296867;
    public static final int ly_nativead = 2131296868;
    public static final int ly_original = 2131296869;
    public static final int ly_recommend = 2131296870;
    public static final int ly_removeall = 2131296871;
    public static final int ly_selected_cover = 2131296873;
    public static final int ly_shadow = 2131296874;
    public static final int ly_shadow_horizontal = 2131296875;
    public static final int ly_texture = 2131296878;
    public static final int ly_top = 2131296879;
    public static final int ly_tx_remove_all = 2131296880;
    public static final int ly_video_share_top_home = 2131296881;
    /**
     * main is 2131296892 while the constant before it, ly_video_share_top_home, is 2131296881, so
     * ten numbers, 2131296882 to 2131296891, are skipped here.
     */
    public static final int main = 2131296892;
    public static final int main_edit_arrow_down = 2131296894;
    public static final int masked = 2131296903;
    public static final int media_actions = 2131296906;
    public static final int media_view = 2131296907;
    public static final int message = 2131296908;
    public static final int middle = 2131296909;
    public static final int middlelayout = 2131296910;
    public static final int mini = 2131296912;
    public static final int month_grid = 2131296913;
    public static final int month_navigation_bar = 2131296914;
    public static final int month_navigation_fragment_toggle = 2131296915;
    public static final int month_navigation_next = 2131296916;
    public static final int month_navigation_previous = 2131296917;
    public static final int month_title = 2131296918;
    public static final int move_down = 2131296919;
    public static final int move_left_to_right = 2131296920;
    public static final int move_up = 2131296921;
    public static final int movieSticker = 2131296922;
    /**
     * The twenty mtrl_ constants through mtrl_picker_title_text are contiguous, 2131296923 to
     * 2131296942, so their order here matches both name order and value order.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296923;
    public static final int mtrl_calendar_days_of_week = 2131296924;
    public static final int mtrl_calendar_frame = 2131296925;
    public static final int mtrl_calendar_main_pane = 2131296926;
    public static final int mtrl_calendar_months = 2131296927;
    public static final int mtrl_calendar_selection_frame = 2131296928;
    public static final int mtrl_calendar_text_input_frame = 2131296929;
    public static final int mtrl_calendar_year_selector_frame = 2131296930;
    public static final int mtrl_card_checked_layer_id = 2131296931;
    public static final int mtrl_child_content_container = 2131296932;
    public static final int mtrl_internal_children_alpha_tag = 2131296933;
    public static final int mtrl_picker_fullscreen = 2131296934;
    public static final int mtrl_picker_header = 2131296935;
    public static final int mtrl_picker_header_selection_text = 2131296936;
    public static final int mtrl_picker_header_title_and_selection = 2131296937;
    public static final int mtrl_picker_header_toggle = 2131296938;
    public static final int mtrl_picker_text_input_date = 2131296939;
    public static final int mtrl_picker_text_input_range_end = 2131296940;
    public static final int mtrl_picker_text_input_range_start = 2131296941;
    public static final int mtrl_picker_title_text = 2131296942;
    public static final int multiply = 2131296945;
    public static final int music = 2131296946;
    /**
     * muti_sel at 2131296974 follows music at 2131296946, leaving 27 numbers, 2131296947 to
     * 2131296973, without a constant.
     */
    public static final int muti_sel = 2131296974;
    public static final int my_top = 2131296975;
    public static final int name_text = 2131296976;
    public static final int nativeAdBody = 2131296977;
    public static final int nativeAdCallToAction = 2131296978;
    public static final int nativeAdIcon = 2131296979;
    public static final int nativeAdImage = 2131296980;
    public static final int nativeAdSocialContext = 2131296981;
    public static final int nativeAdStarRating = 2131296982;
    public static final int nativeAdTitle = 2131296983;
    public static final int native_ad_view = 2131296984;
    public static final int native_layout = 2131296985;
    public static final int navigation_header_container = 2131296986;
    public static final int never = 2131296987;
    public static final int new_color_panel = 2131296988;
    public static final int none = 2131296991;
    public static final int normal = 2131296996;
    public static final int notification_background = 2131296998;
    public static final int notification_main_column = 2131296999;
    /**
     * The next constant after this one, off, is 2131297002. The trailing num_selected takes
     * 2131297001 between them, since "num" sorts after "notification" and before "off".
     */
    public static final int notification_main_column_container = 2131297000;
    public static final int off = 2131297002;
    public static final int old_color_panel = 2131297003;
    public static final int on = 2131297004;
    public static final int outline = 2131297010;
    /**
     * packed (2131297014) and parallax (2131297017) bracket pager (2131297015) from the trailing
     * run, because "pag" falls between "pac" and "par". 2131297016 remains without a constant.
     */
    public static final int packed = 2131297014;
    public static final int parallax = 2131297017;
    public static final int parent = 2131297018;
    public static final int parentPanel = 2131297019;
    public static final int parent_matrix = 2131297020;
    public static final int password_toggle = 2131297021;
    public static final int pb_download_res = 2131297022;
    public static final int percent = 2131297024;
    public static final int photoChooseBarView1 = 2131297025;
    public static final int photoChooseScrollView1 = 2131297026;
    public static final int piccontainer = 2131297027;
    public static final int pin = 2131297028;
    public static final int play_video = 2131297032;
    public static final int pointer = 2131297033;
    public static final int preview_video = 2131297039;
    public static final int primary = 2131297040;
    public static final int proc_textView = 2131297044;
    public static final int progressBar = 2131297046;
    public static final int progressBar1 = 2131297047;
    public static final int progressBar2 = 2131297048;
    public static final int progress_circular = 2131297053;
    public static final int progress_horizontal = 2131297054;
    public static final int psts_tab_title = 2131297056;
    public static final int push_imgview = 2131297057;
    public static final int push_view = 2131297058;
    public static final int radio = 2131297059;
    public static final int radioButton_all = 2131297063;
    public static final int radioButton_end = 2131297064;
    public static final int radioButton_start = 2131297065;
    public static final int radio_group = 2131297066;
    public static final int rateContent = 2131297068;
    public static final int rating_bar = 2131297076;
    public static final int rb_alarm = 2131297079;
    public static final int rb_notification = 2131297080;
    public static final int rb_ringtone = 2131297081;
    public static final int recommendListView = 2131297082;
    public static final int record = 2131297083;
    public static final int resType = 2131297086;
    public static final int rg_ringtone = 2131297092;
    /**
     * right is 2131297111 while rg_ringtone just before it is 2131297092, so 18 numbers,
     * 2131297093 to 2131297110, are skipped.
     */
    public static final int right = 2131297111;
    public static final int rightTimerDesc = 2131297112;
    public static final int right_icon = 2131297114;
    public static final int right_side = 2131297116;
    public static final int right_text = 2131297117;
    public static final int rightbutton = 2131297118;
    public static final int rightbuttonImage = 2131297119;
    public static final int rightbuttonText = 2131297120;
    public static final int root = 2131297122;
    public static final int root_layout = 2131297123;
    public static final int root_view = 2131297124;
    public static final int rotate_edit_toolBar = 2131297125;
    public static final int rotate_hflip = 2131297126;
    public static final int rotate_left = 2131297127;
    public static final int rotate_right = 2131297128;
    public static final int rotate_vflip = 2131297129;
    public static final int rounded = 2131297130;
    public static final int row = 2131297131;
    public static final int row_two = 2131297132;
    public static final int rv_gif_library = 2131297133;
    public static final int save_non_transition_alpha = 2131297137;
    public static final int save_overlay_view = 2131297138;
    public static final int scale = 2131297144;
    public static final int screen = 2131297147;
    public static final int scrollIndicatorDown = 2131297149;
    public static final int scrollIndicatorUp = 2131297150;
    public static final int scrollView = 2131297151;
    public static final int scrollable = 2131297152;
    public static final int search_badge = 2131297153;
    public static final int search_bar = 2131297154;
    public static final int search_button = 2131297155;
    public static final int search_close_btn = 2131297156;
    public static final int search_edit_frame = 2131297157;
    public static final int search_go_btn = 2131297158;
    public static final int search_mag_icon = 2131297159;
    public static final int search_plate = 2131297160;
    public static final int search_src_text = 2131297161;
    public static final int search_voice_btn = 2131297162;
    public static final int secondary = 2131297163;
    /**
     * seekBar (2131297164), seekBar1 (2131297165), seekBarTrans (2131297166) and seekbar
     * (2131297169) are four separate values. seekBar and seekbar differ only in the case of one
     * letter, so the exact spelling decides which number a reader gets.
     */
    public static final int seekBar = 2131297164;
    public static final int seekBar1 = 2131297165;
    public static final int seekBarTrans = 2131297166;
    public static final int seekbar = 2131297169;
    public static final int seekbar_bg_transparency = 2131297170;
    public static final int seekbar_text_horizontal_offset = 2131297171;
    public static final int seekbar_text_vertical_offset = 2131297172;
    public static final int selectDoc = 2131297173;
    public static final int selectDoc_container = 2131297174;
    public static final int selectView = 2131297175;
    public static final int select_dialog_listview = 2131297177;
    public static final int selected = 2131297180;
    public static final int shadow_align_centre = 2131297183;
    public static final int shadow_align_centre_img = 2131297184;
    public static final int shadow_align_left = 2131297185;
    public static final int shadow_align_left_img = 2131297186;
    public static final int shadow_align_right = 2131297187;
    public static final int shadow_align_right_img = 2131297188;
    public static final int share_back = 2131297190;
    public static final int share_container = 2131297191;
    public static final int share_cover = 2131297192;
    public static final int share_email = 2131297193;
    public static final int share_facebook = 2131297194;
    public static final int share_gif = 2131297195;
    public static final int share_instagram = 2131297197;
    public static final int share_more = 2131297199;
    public static final int share_to_bg_line = 2131297200;
    public static final int share_whatsapp = 2131297205;
    public static final int shortcut = 2131297206;
    public static final int showCustom = 2131297207;
    public static final int showHome = 2131297208;
    public static final int showTitle = 2131297209;
    public static final int show_duration = 2131297210;
    public static final int show_duration2 = 2131297211;
    public static final int show_text_view = 2131297212;
    public static final int single_select_tools_bar = 2131297214;
    public static final int single_selector_camera = 2131297215;
    public static final int single_selector_gallery = 2131297216;
    public static final int slide = 2131297219;
    public static final int smallLabel = 2131297220;
    public static final int snackbar_action = 2131297221;
    public static final int snackbar_text = 2131297222;
    public static final int spacer = 2131297225;
    public static final int specialEffect = 2131297226;
    public static final int spinnerImageView = 2131297227;
    /**
     * splitLayout (2131297248) comes twenty numbers after spinnerImageView (2131297227);
     * 2131297228 to 2131297247 are unused.
     */
    public static final int splitLayout = 2131297248;
    public static final int split_action_bar = 2131297249;
    public static final int splite_line = 2131297250;
    public static final int spread = 2131297251;
    public static final int spread_inside = 2131297252;
    public static final int src_atop = 2131297254;
    public static final int src_in = 2131297255;
    public static final int src_over = 2131297256;
    public static final int standard = 2131297257;
    public static final int start = 2131297258;
    public static final int status_bar_latest_event_content = 2131297260;
    public static final int sticker = 2131297261;
    public static final int sticker_gridView = 2131297266;
    public static final int sticker_view = 2131297274;
    public static final int stoke_color_gallery_view = 2131297276;
    public static final int store_view = 2131297277;
    public static final int stretch = 2131297278;
    public static final int submenuarrow = 2131297279;
    public static final int submit_area = 2131297280;
    public static final int surface1 = 2131297281;
    public static final int surface2 = 2131297282;
    public static final int surface3 = 2131297283;
    public static final int surface4 = 2131297284;
    public static final int surfaceContainer = 2131297285;
    public static final int switch_btn = 2131297286;
    /**
     * Once the trailing tab_indicator (2131297290) and tab_name (2131297291) are counted, the tab
     * names form the contiguous block 2131297287 to 2131297292. The order is tab, tabMode, tab_bg,
     * tab_indicator, tab_name, tabs, since 'M' < '_' < 's'.
     */
    public static final int tab = 2131297287;
    public static final int tabMode = 2131297288;
    public static final int tab_bg = 2131297289;
    public static final int tabs = 2131297292;
    /**
     * The thirteen tag_ constants run without holes from 2131297293 to 2131297305.
     */
    public static final int tag_accessibility_actions = 2131297293;
    public static final int tag_accessibility_clickable_spans = 2131297294;
    public static final int tag_accessibility_heading = 2131297295;
    public static final int tag_accessibility_pane_title = 2131297296;
    public static final int tag_on_apply_window_listener = 2131297297;
    public static final int tag_on_receive_content_listener = 2131297298;
    public static final int tag_on_receive_content_mime_types = 2131297299;
    public static final int tag_screen_reader_focusable = 2131297300;
    public static final int tag_state_description = 2131297301;
    public static final int tag_transition_group = 2131297302;
    public static final int tag_unhandled_key_event_manager = 2131297303;
    public static final int tag_unhandled_key_listeners = 2131297304;
    public static final int tag_window_insets_animation_callback = 2131297305;
    public static final int test_checkbox_android_button_tint = 2131297307;
    public static final int test_checkbox_app_button_tint = 2131297308;
    public static final int text = 2131297309;
    public static final int text2 = 2131297310;
    public static final int textSpacerNoButtons = 2131297312;
    public static final int textSpacerNoTitle = 2131297313;
    /**
     * textView1 to textView4 are contiguous, 2131297316 to 2131297319, so they are one apart in
     * suffix order.
     */
    public static final int textView1 = 2131297316;
    public static final int textView2 = 2131297317;
    public static final int textView3 = 2131297318;
    public static final int textView4 = 2131297319;
    public static final int text_basic_layout = 2131297322;
    public static final int text_bg_iamge = 2131297323;
    public static final int text_emoji_iamge = 2131297324;
    public static final int text_hex_wrapper = 2131297325;
    public static final int text_hint = 2131297326;
    public static final int text_input_end_icon = 2131297327;
    public static final int text_input_start_icon = 2131297328;
    public static final int text_surface_view = 2131297329;
    public static final int textinput_counter = 2131297331;
    public static final int textinput_error = 2131297332;
    public static final int textinput_helper_text = 2131297333;
    /**
     * time (2131297335) directly follows thumbnail (2131297334) from the trailing run, which sorts
     * after textinput_helper_text (2131297333) because 'h' comes before 'i'.
     */
    public static final int time = 2131297335;
    public static final int timeSeekBar = 2131297336;
    public static final int timeSeekBarBg = 2131297337;
    public static final int time_root = 2131297339;
    public static final int time_view = 2131297340;
    /**
     * tipTextView 2131297341, tips 2131297342 and tipsLayout 2131297343 are followed by
     * tips_dialog (2131297345) from the trailing run, since 'L' (76) sorts before '_' (95).
     * 2131297344 stays unused, and title follows at 2131297349.
     */
    public static final int tipTextView = 2131297341;
    public static final int tips = 2131297342;
    public static final int tipsLayout = 2131297343;
    public static final int title = 2131297349;
    public static final int titleDividerNoCustom = 2131297350;
    public static final int title_template = 2131297351;
    public static final int toolbar = 2131297353;
    public static final int top = 2131297354;
    public static final int topPanel = 2131297355;
    public static final int topView = 2131297356;
    public static final int top_home = 2131297360;
    public static final int top_layout = 2131297361;
    public static final int top_name_image = 2131297362;
    public static final int top_rec = 2131297365;
    public static final int top_relative_temp = 2131297366;
    public static final int top_title_id = 2131297367;
    public static final int topbar = 2131297368;
    public static final int topbar_share = 2131297369;
    public static final int total_text = 2131297370;
    public static final int touch_outside = 2131297372;
    public static final int trans = 2131297373;
    public static final int transition_current_scene = 2131297374;
    public static final int transition_layout_save = 2131297375;
    public static final int transition_position = 2131297376;
    public static final int transition_scene_layoutid_cache = 2131297377;
    public static final int transition_transform = 2131297378;
    public static final int triangle = 2131297379;
    public static final int tv_list_title = 2131297380;
    public static final int tv_progress = 2131297381;
    public static final int tx_line = 2131297383;
    public static final int tx_middle = 2131297384;
    public static final int tx_middle_all = 2131297385;
    public static final int tx_my_text = 2131297386;
    public static final int tx_remove_all = 2131297387;
    public static final int tx_title = 2131297388;
    public static final int txtBack_id = 2131297389;
    public static final int txt_Desc = 2131297390;
    public static final int txt_install = 2131297391;
    public static final int txt_name = 2131297393;
    public static final int txt_select_number = 2131297394;
    public static final int txt_sponsored = 2131297395;
    public static final int txt_video_save_progress = 2131297396;
    public static final int unchecked = 2131297397;
    public static final int underline = 2131297398;
    public static final int uniform = 2131297399;
    public static final int unlabeled = 2131297400;
    public static final int up = 2131297401;
    public static final int useLogo = 2131297402;
    public static final int utvBottomIconView = 2131297403;
    public static final int utvLeftIconView = 2131297404;
    public static final int utvRightIconView = 2131297405;
    public static final int utvTopIconView = 2131297406;
    /**
     * vSel_shape through vTrans (2131297407 to 2131297412) sort ahead of every video_ name because
     * their second letters 'S' and 'T' are capitals, which sort below 'i'.
     */
    public static final int vSel_shape = 2131297407;
    public static final int vSel_trans = 2131297408;
    public static final int vShape = 2131297409;
    public static final int vTopBack = 2131297410;
    public static final int vTopShare = 2131297411;
    public static final int vTrans = 2131297412;
    /**
     * Between vTrans (2131297412) and video_progress (2131297421), the trailing video_durtation
     * takes 2131297417. The other numbers in that gap have no constant.
     */
    public static final int video_progress = 2131297421;
    /**
     * The 29 video_sel_ constants run without holes from 2131297424 to 2131297452. No fixed offset
     * ties them to the shorter names of the same tail: btBack 2131296418 maps to video_sel_btBack
     * 2131297427, a difference of 1009, but btNext 2131296420 maps to video_sel_btNext 2131297428,
     * a difference of 1008.
     */
    public static final int video_sel_ChooseBarView1 = 2131297424;
    public static final int video_sel_ChooseScrollView1 = 2131297425;
    public static final int video_sel_FrameLayout1 = 2131297426;
    public static final int video_sel_btBack = 2131297427;
    public static final int video_sel_btNext = 2131297428;
    public static final int video_sel_btOK = 2131297429;
    public static final int video_sel_btRight = 2131297430;
    public static final int video_sel_checkBox1 = 2131297431;
    public static final int video_sel_container = 2131297432;
    public static final int video_sel_delete_icon = 2131297433;
    public static final int video_sel_gridView = 2131297434;
    public static final int video_sel_img = 2131297435;
    public static final int video_sel_imgView = 2131297436;
    public static final int video_sel_info = 2131297437;
    public static final int video_sel_item_icon = 2131297438;
    public static final int video_sel_layout_bottom = 2131297439;
    public static final int video_sel_linearLayout1 = 2131297440;
    public static final int video_sel_listView1 = 2131297441;
    public static final int video_sel_middlelayout = 2131297442;
    public static final int video_sel_piccontainer = 2131297443;
    public static final int video_sel_selectDoc = 2131297444;
    public static final int video_sel_single_select_tools_bar = 2131297445;
    public static final int video_sel_single_selector_camera = 2131297446;
    public static final int video_sel_single_selector_gallery = 2131297447;
    public static final int video_sel_title = 2131297448;
    public static final int video_sel_topbar = 2131297449;
    public static final int video_sel_tx_middle = 2131297450;
    public static final int video_sel_tx_title = 2131297451;
    public static final int video_sel_video_img = 2131297452;
    public static final int video_texture = 2131297458;
    public static final int view1 = 2131297462;
    public static final int view2 = 2131297463;
    public static final int view_no = 2131297467;
    public static final int view_offset_helper = 2131297468;
    public static final int view_yes = 2131297470;
    public static final int viewpager = 2131297471;
    public static final int visible = 2131297472;
    public static final int whatsapp_imageview = 2131297475;
    public static final int wide = 2131297476;
    public static final int withText = 2131297477;
    public static final int wrap = 2131297478;
    public static final int wrap_content = 2131297479;
    /**
     * The eleven xrefreshview constants are contiguous, 2131297480 to 2131297490. 2131297490 is
     * the largest value in the class, and this group closes the strictly rising run.
     */
    public static final int xrefreshview = 2131297480;
    public static final int xrefreshview_footer_click_textview = 2131297481;
    public static final int xrefreshview_footer_content = 2131297482;
    public static final int xrefreshview_footer_hint_textview = 2131297483;
    public static final int xrefreshview_footer_progressbar = 2131297484;
    public static final int xrefreshview_header_arrow = 2131297485;
    public static final int xrefreshview_header_hint_textview = 2131297486;
    public static final int xrefreshview_header_ok = 2131297487;
    public static final int xrefreshview_header_progressbar = 2131297488;
    public static final int xrefreshview_header_text = 2131297489;
    public static final int xrefreshview_header_time = 2131297490;
    /**
     * From here to the end, the 26 constants are out of ascending order. Each value still slots
     * into a hole of the run above, at the place its name would sort. This one, 2131296370, lies
     * between background (2131296368) and base_edit_toolBar (2131296372), leaving 2131296369 and
     * 2131296371 unused.
     */
    public static final int banner_container = 2131296370;
    /**
     * 2131296793 falls between italic (2131296792) and item_icon (2131296794); "item_d" sorts
     * before "item_i".
     */
    public static final int item_delete = 2131296793;
    public static final int tab_indicator = 2131297290;
    /**
     * 2131296826 lies between layout_pager (2131296825) and layout_selection (2131296827), because
     * "selecte" sorts before "selecti" ('e' < 'i').
     */
    public static final int layout_selected = 2131296826;
    /**
     * 2131297382 sits between tv_progress (2131297381) and tx_line (2131297383).
     */
    public static final int tv_selected = 2131297382;
    /**
     * 2131297001 is the single number between notification_main_column_container (2131297000) and
     * off (2131297002).
     */
    public static final int num_selected = 2131297001;
    /**
     * Together with gallery_recycler_view at the end, these five gallery_ names take 2131296663 to
     * 2131296668. That fills the whole gap between gallery (2131296662) and gallerybottom
     * (2131296669), since '_' (95) sorts before 'b' (98).
     */
    public static final int gallery_back = 2131296663;
    public static final int gallery_bottom_bar = 2131296664;
    public static final int gallery_delete = 2131296665;
    public static final int gallery_next = 2131296666;
    public static final int gallery_num = 2131296667;
    public static final int indicator = 2131296786;
    /**
     * 2131296389 lies between bg_function_area (2131296388) and bg_img (2131296390), because
     * "bg_ic" sorts before "bg_im".
     */
    public static final int bg_icon_image = 2131296389;
    public static final int btn_gallery = 2131296430;
    public static final int container = 2131296527;
    /**
     * 2131296441 falls between btn_negative (2131296440) and btn_positive (2131296442), since
     * "neg" sorts before "nex" ('g' < 'x').
     */
    public static final int btn_next = 2131296441;
    public static final int btn_gallery_camera = 2131296431;
    /**
     * cover_img 2131296533 and cover_ll 2131296534 fill the space between copy_view (2131296532)
     * and cta (2131296535); "cop" sorts before "cov".
     */
    public static final int cover_img = 2131296533;
    public static final int cover_ll = 2131296534;
    public static final int grid = 2131296697;
    public static final int tips_dialog = 2131297345;
    public static final int thumbnail = 2131297334;
    public static final int pager = 2131297015;
    public static final int video_durtation = 2131297417;
    /**
     * 2131296668 completes the gallery_ block from 2131296663, sorting last there because
     * "recycler" follows "num".
     */
    public static final int gallery_recycler_view = 2131296668;
    /**
     * 2131297291 follows tab_indicator (2131297290) and precedes tabs (2131297292), matching the
     * order of tab_indicator, tab_name, tabs by name.
     */
    public static final int tab_name = 2131297291;

    /**
     * This constructor is the only member that is not a constant. It takes no arguments and does
     * nothing, and because it is private and no other constructor exists, no code outside this
     * class can create an instance. The class keeps no instance fields, so an instance would carry
     * nothing.
     */
    private R$id() {
    }
}
