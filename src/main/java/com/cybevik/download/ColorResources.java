/*
 * Holds a fixed table of int constants, one per color name, so other code can use a field name
 * instead of writing the number. There are no methods and no instance state; the only run-time
 * work is class initialization. Most fields are constant variables that the compiler copies into
 * each caller. The two blank finals, colorAccent and transparent, are assigned in the static block
 * and read from this class at run time. Fields are declared in character-code order of their
 * names, and their values rise with that order.
 */
package com.cybevik.download;

/**
 * Being final, the class cannot be subclassed, and every member is static. Callers read values
 * through the class name. No instance is needed for anything here.
 */
public final class ColorResources {
  /**
   * The aa_ block runs from 2131099648 to 2131099902 with no skipped value: 255 fields on 255
   * consecutive integers. Inside this block only, one field's value can be reached from another by
   * counting the fields between them. Any insertion shifts every later value in the block.
   */
  public static final int aa_amber_100 = 2131099648;
  public static final int aa_amber_200 = 2131099649;
  public static final int aa_amber_300 = 2131099650;
  public static final int aa_amber_400 = 2131099651;
  /**
   * Names sort by character code, not by shade number, so 50 comes after 400. Worked number:
   * aa_amber_100 is 2131099648, and 200, 300 and 400 take the next three values. That puts
   * aa_amber_50 at 2131099648 + 4 = 2131099652, and aa_amber_500 follows at 2131099653.
   */
  public static final int aa_amber_50 = 2131099652;
  public static final int aa_amber_500 = 2131099653;
  public static final int aa_amber_600 = 2131099654;
  public static final int aa_amber_700 = 2131099655;
  public static final int aa_amber_800 = 2131099656;
  public static final int aa_amber_900 = 2131099657;
  /**
   * The A-prefixed shades sort after every digit-led shade, because 'A' has a higher character
   * code than any digit. aa_amber_A100 therefore sits ten places after aa_amber_100, at
   * 2131099658. The amber family ends at aa_amber_A700 = 2131099661, fourteen fields in all.
   */
  public static final int aa_amber_A100 = 2131099658;
  public static final int aa_amber_A200 = 2131099659;
  public static final int aa_amber_A400 = 2131099660;
  public static final int aa_amber_A700 = 2131099661;
  /**
   * A single-entry family: aa_black_1000 takes the one value between the amber and blue groups.
   * Its 1000 suffix sorts like any other name suffix and has no numeric effect here.
   */
  public static final int aa_black_1000 = 2131099662;
  public static final int aa_blue_100 = 2131099663;
  public static final int aa_blue_200 = 2131099664;
  public static final int aa_blue_300 = 2131099665;
  public static final int aa_blue_400 = 2131099666;
  public static final int aa_blue_50 = 2131099667;
  public static final int aa_blue_500 = 2131099668;
  public static final int aa_blue_600 = 2131099669;
  public static final int aa_blue_700 = 2131099670;
  public static final int aa_blue_800 = 2131099671;
  public static final int aa_blue_900 = 2131099672;
  public static final int aa_blue_A100 = 2131099673;
  public static final int aa_blue_A200 = 2131099674;
  public static final int aa_blue_A400 = 2131099675;
  public static final int aa_blue_A700 = 2131099676;
  /**
   * aa_blue_grey sorts after aa_blue_A700 because 'A' is lower than 'g'. The family has nine
   * fields, shades 50 and 100 through 800, with no 900 and no A-prefixed shades. Code looping over
   * shades by name must not assume every family holds the same set.
   */
  public static final int aa_blue_grey_100 = 2131099677;
  public static final int aa_blue_grey_200 = 2131099678;
  public static final int aa_blue_grey_300 = 2131099679;
  public static final int aa_blue_grey_400 = 2131099680;
  public static final int aa_blue_grey_50 = 2131099681;
  public static final int aa_blue_grey_500 = 2131099682;
  public static final int aa_blue_grey_600 = 2131099683;
  public static final int aa_blue_grey_700 = 2131099684;
  public static final int aa_blue_grey_800 = 2131099685;
  /**
   * Like blue_grey, brown has no A-prefixed shades, so it spans ten fields (50 and 100 to 900),
   * from 2131099686 to 2131099695.
   */
  public static final int aa_brown_100 = 2131099686;
  public static final int aa_brown_200 = 2131099687;
  public static final int aa_brown_300 = 2131099688;
  public static final int aa_brown_400 = 2131099689;
  public static final int aa_brown_50 = 2131099690;
  public static final int aa_brown_500 = 2131099691;
  public static final int aa_brown_600 = 2131099692;
  public static final int aa_brown_700 = 2131099693;
  public static final int aa_brown_800 = 2131099694;
  public static final int aa_brown_900 = 2131099695;
  public static final int aa_cyan_100 = 2131099696;
  public static final int aa_cyan_200 = 2131099697;
  public static final int aa_cyan_300 = 2131099698;
  public static final int aa_cyan_400 = 2131099699;
  public static final int aa_cyan_50 = 2131099700;
  public static final int aa_cyan_500 = 2131099701;
  public static final int aa_cyan_600 = 2131099702;
  public static final int aa_cyan_700 = 2131099703;
  public static final int aa_cyan_800 = 2131099704;
  public static final int aa_cyan_900 = 2131099705;
  public static final int aa_cyan_A100 = 2131099706;
  public static final int aa_cyan_A200 = 2131099707;
  public static final int aa_cyan_A400 = 2131099708;
  public static final int aa_cyan_A700 = 2131099709;
  public static final int aa_deep_orange_100 = 2131099710;
  public static final int aa_deep_orange_200 = 2131099711;
  public static final int aa_deep_orange_300 = 2131099712;
  public static final int aa_deep_orange_400 = 2131099713;
  public static final int aa_deep_orange_50 = 2131099714;
  public static final int aa_deep_orange_500 = 2131099715;
  public static final int aa_deep_orange_600 = 2131099716;
  public static final int aa_deep_orange_700 = 2131099717;
  public static final int aa_deep_orange_800 = 2131099718;
  public static final int aa_deep_orange_900 = 2131099719;
  public static final int aa_deep_orange_A100 = 2131099720;
  public static final int aa_deep_orange_A200 = 2131099721;
  public static final int aa_deep_orange_A400 = 2131099722;
  public static final int aa_deep_orange_A700 = 2131099723;
  public static final int aa_deep_purple_100 = 2131099724;
  public static final int aa_deep_purple_200 = 2131099725;
  public static final int aa_deep_purple_300 = 2131099726;
  public static final int aa_deep_purple_400 = 2131099727;
  public static final int aa_deep_purple_50 = 2131099728;
  public static final int aa_deep_purple_500 = 2131099729;
  public static final int aa_deep_purple_600 = 2131099730;
  public static final int aa_deep_purple_700 = 2131099731;
  public static final int aa_deep_purple_800 = 2131099732;
  public static final int aa_deep_purple_900 = 2131099733;
  public static final int aa_deep_purple_A100 = 2131099734;
  public static final int aa_deep_purple_A200 = 2131099735;
  public static final int aa_deep_purple_A400 = 2131099736;
  public static final int aa_deep_purple_A700 = 2131099737;
  public static final int aa_green_100 = 2131099738;
  public static final int aa_green_200 = 2131099739;
  public static final int aa_green_300 = 2131099740;
  public static final int aa_green_400 = 2131099741;
  public static final int aa_green_50 = 2131099742;
  public static final int aa_green_500 = 2131099743;
  public static final int aa_green_600 = 2131099744;
  public static final int aa_green_700 = 2131099745;
  public static final int aa_green_800 = 2131099746;
  public static final int aa_green_900 = 2131099747;
  public static final int aa_green_A100 = 2131099748;
  public static final int aa_green_A200 = 2131099749;
  public static final int aa_green_A400 = 2131099750;
  public static final int aa_green_A700 = 2131099751;
  /**
   * grey also has only the ten numeric shades, 2131099752 to 2131099761, with no A-prefixed
   * entries. The next family, indigo, therefore starts directly at 2131099762.
   */
  public static final int aa_grey_100 = 2131099752;
  public static final int aa_grey_200 = 2131099753;
  public static final int aa_grey_300 = 2131099754;
  public static final int aa_grey_400 = 2131099755;
  public static final int aa_grey_50 = 2131099756;
  public static final int aa_grey_500 = 2131099757;
  public static final int aa_grey_600 = 2131099758;
  public static final int aa_grey_700 = 2131099759;
  public static final int aa_grey_800 = 2131099760;
  public static final int aa_grey_900 = 2131099761;
  public static final int aa_indigo_100 = 2131099762;
  public static final int aa_indigo_200 = 2131099763;
  public static final int aa_indigo_300 = 2131099764;
  public static final int aa_indigo_400 = 2131099765;
  public static final int aa_indigo_50 = 2131099766;
  public static final int aa_indigo_500 = 2131099767;
  public static final int aa_indigo_600 = 2131099768;
  public static final int aa_indigo_700 = 2131099769;
  public static final int aa_indigo_800 = 2131099770;
  public static final int aa_indigo_900 = 2131099771;
  public static final int aa_indigo_A100 = 2131099772;
  public static final int aa_indigo_A200 = 2131099773;
  public static final int aa_indigo_A400 = 2131099774;
  public static final int aa_indigo_A700 = 2131099775;
  public static final int aa_light_blue_100 = 2131099776;
  public static final int aa_light_blue_200 = 2131099777;
  public static final int aa_light_blue_300 = 2131099778;
  public static final int aa_light_blue_400 = 2131099779;
  public static final int aa_light_blue_50 = 2131099780;
  public static final int aa_light_blue_500 = 2131099781;
  public static final int aa_light_blue_600 = 2131099782;
  public static final int aa_light_blue_700 = 2131099783;
  public static final int aa_light_blue_800 = 2131099784;
  public static final int aa_light_blue_900 = 2131099785;
  public static final int aa_light_blue_A100 = 2131099786;
  public static final int aa_light_blue_A200 = 2131099787;
  public static final int aa_light_blue_A400 = 2131099788;
  public static final int aa_light_blue_A700 = 2131099789;
  public static final int aa_light_green_100 = 2131099790;
  public static final int aa_light_green_200 = 2131099791;
  public static final int aa_light_green_300 = 2131099792;
  public static final int aa_light_green_400 = 2131099793;
  public static final int aa_light_green_50 = 2131099794;
  public static final int aa_light_green_500 = 2131099795;
  public static final int aa_light_green_600 = 2131099796;
  public static final int aa_light_green_700 = 2131099797;
  public static final int aa_light_green_800 = 2131099798;
  public static final int aa_light_green_900 = 2131099799;
  public static final int aa_light_green_A100 = 2131099800;
  public static final int aa_light_green_A200 = 2131099801;
  public static final int aa_light_green_A400 = 2131099802;
  public static final int aa_light_green_A700 = 2131099803;
  public static final int aa_lime_100 = 2131099804;
  public static final int aa_lime_200 = 2131099805;
  public static final int aa_lime_300 = 2131099806;
  public static final int aa_lime_400 = 2131099807;
  public static final int aa_lime_50 = 2131099808;
  public static final int aa_lime_500 = 2131099809;
  public static final int aa_lime_600 = 2131099810;
  public static final int aa_lime_700 = 2131099811;
  public static final int aa_lime_800 = 2131099812;
  public static final int aa_lime_900 = 2131099813;
  public static final int aa_lime_A100 = 2131099814;
  public static final int aa_lime_A200 = 2131099815;
  public static final int aa_lime_A400 = 2131099816;
  public static final int aa_lime_A700 = 2131099817;
  public static final int aa_orange_100 = 2131099818;
  public static final int aa_orange_200 = 2131099819;
  public static final int aa_orange_300 = 2131099820;
  public static final int aa_orange_400 = 2131099821;
  public static final int aa_orange_50 = 2131099822;
  public static final int aa_orange_500 = 2131099823;
  public static final int aa_orange_600 = 2131099824;
  public static final int aa_orange_700 = 2131099825;
  public static final int aa_orange_800 = 2131099826;
  public static final int aa_orange_900 = 2131099827;
  public static final int aa_orange_A100 = 2131099828;
  public static final int aa_orange_A200 = 2131099829;
  public static final int aa_orange_A400 = 2131099830;
  public static final int aa_orange_A700 = 2131099831;
  public static final int aa_pink_100 = 2131099832;
  public static final int aa_pink_200 = 2131099833;
  public static final int aa_pink_300 = 2131099834;
  public static final int aa_pink_400 = 2131099835;
  public static final int aa_pink_50 = 2131099836;
  public static final int aa_pink_500 = 2131099837;
  public static final int aa_pink_600 = 2131099838;
  public static final int aa_pink_700 = 2131099839;
  public static final int aa_pink_800 = 2131099840;
  public static final int aa_pink_900 = 2131099841;
  public static final int aa_pink_A100 = 2131099842;
  public static final int aa_pink_A200 = 2131099843;
  public static final int aa_pink_A400 = 2131099844;
  public static final int aa_pink_A700 = 2131099845;
  public static final int aa_purple_100 = 2131099846;
  public static final int aa_purple_200 = 2131099847;
  public static final int aa_purple_300 = 2131099848;
  public static final int aa_purple_400 = 2131099849;
  public static final int aa_purple_50 = 2131099850;
  public static final int aa_purple_500 = 2131099851;
  public static final int aa_purple_600 = 2131099852;
  public static final int aa_purple_700 = 2131099853;
  public static final int aa_purple_800 = 2131099854;
  public static final int aa_purple_900 = 2131099855;
  public static final int aa_purple_A100 = 2131099856;
  public static final int aa_purple_A200 = 2131099857;
  public static final int aa_purple_A400 = 2131099858;
  public static final int aa_purple_A700 = 2131099859;
  public static final int aa_red_100 = 2131099860;
  public static final int aa_red_200 = 2131099861;
  public static final int aa_red_300 = 2131099862;
  public static final int aa_red_400 = 2131099863;
  public static final int aa_red_50 = 2131099864;
  public static final int aa_red_500 = 2131099865;
  public static final int aa_red_600 = 2131099866;
  public static final int aa_red_700 = 2131099867;
  public static final int aa_red_800 = 2131099868;
  public static final int aa_red_900 = 2131099869;
  public static final int aa_red_A100 = 2131099870;
  public static final int aa_red_A200 = 2131099871;
  public static final int aa_red_A400 = 2131099872;
  public static final int aa_red_A700 = 2131099873;
  public static final int aa_teal_100 = 2131099874;
  public static final int aa_teal_200 = 2131099875;
  public static final int aa_teal_300 = 2131099876;
  public static final int aa_teal_400 = 2131099877;
  public static final int aa_teal_50 = 2131099878;
  public static final int aa_teal_500 = 2131099879;
  public static final int aa_teal_600 = 2131099880;
  public static final int aa_teal_700 = 2131099881;
  public static final int aa_teal_800 = 2131099882;
  public static final int aa_teal_900 = 2131099883;
  public static final int aa_teal_A100 = 2131099884;
  public static final int aa_teal_A200 = 2131099885;
  public static final int aa_teal_A400 = 2131099886;
  public static final int aa_teal_A700 = 2131099887;
  /**
   * aa_white_1000 is the second single-entry family. It sits between teal and yellow by name
   * order, at 2131099888.
   */
  public static final int aa_white_1000 = 2131099888;
  public static final int aa_yellow_100 = 2131099889;
  public static final int aa_yellow_200 = 2131099890;
  public static final int aa_yellow_300 = 2131099891;
  public static final int aa_yellow_400 = 2131099892;
  public static final int aa_yellow_50 = 2131099893;
  public static final int aa_yellow_500 = 2131099894;
  public static final int aa_yellow_600 = 2131099895;
  public static final int aa_yellow_700 = 2131099896;
  public static final int aa_yellow_800 = 2131099897;
  public static final int aa_yellow_900 = 2131099898;
  public static final int aa_yellow_A100 = 2131099899;
  public static final int aa_yellow_A200 = 2131099900;
  public static final int aa_yellow_A400 = 2131099901;
  /**
   * aa_yellow_A700 = 2131099902 is the last value of the contiguous aa_ block. The abc_ names that
   * follow continue with the very next integer, 2131099903.
   */
  public static final int aa_yellow_A700 = 2131099902;
  /**
   * The abc_ group covers 24 fields, 2131099903 to 2131099926, still in name order. Where a name
   * ends in _dark and _light, the pair sits on adjacent values with _dark first, since 'd' sorts
   * before 'l'.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099903;
  public static final int abc_background_cache_hint_selector_material_light = 2131099904;
  public static final int abc_btn_colored_borderless_text_material = 2131099905;
  public static final int abc_btn_colored_text_material = 2131099906;
  public static final int abc_color_highlight_material = 2131099907;
  public static final int abc_hint_foreground_material_dark = 2131099908;
  public static final int abc_hint_foreground_material_light = 2131099909;
  public static final int abc_input_method_navigation_guard = 2131099910;
  public static final int abc_primary_text_disable_only_material_dark = 2131099911;
  public static final int abc_primary_text_disable_only_material_light = 2131099912;
  public static final int abc_primary_text_material_dark = 2131099913;
  public static final int abc_primary_text_material_light = 2131099914;
  public static final int abc_search_url_text = 2131099915;
  public static final int abc_search_url_text_normal = 2131099916;
  public static final int abc_search_url_text_pressed = 2131099917;
  public static final int abc_search_url_text_selected = 2131099918;
  public static final int abc_secondary_text_material_dark = 2131099919;
  public static final int abc_secondary_text_material_light = 2131099920;
  public static final int abc_tint_btn_checkable = 2131099921;
  public static final int abc_tint_default = 2131099922;
  public static final int abc_tint_edittext = 2131099923;
  public static final int abc_tint_seek_thumb = 2131099924;
  public static final int abc_tint_spinner = 2131099925;
  public static final int abc_tint_switch_track = 2131099926;
  /**
   * accent_ and the background_ entries continue the same counting. accent_material_dark is
   * 2131099927 and background_material_light is 2131099934.
   */
  public static final int accent_material_dark = 2131099927;
  public static final int accent_material_light = 2131099928;
  public static final int background_cards = 2131099929;
  public static final int background_dark = 2131099930;
  public static final int background_floating_material_dark = 2131099931;
  public static final int background_floating_material_light = 2131099932;
  public static final int background_material_dark = 2131099933;
  public static final int background_material_light = 2131099934;
  /**
   * The value 2131099935 is not held by any field of this class. The step from
   * background_material_light (2131099934) to this field (2131099936) is two, not one. Offsets
   * computed by counting fields across this point come out one short.
   */
  public static final int bright_foreground_disabled_material_dark = 2131099936;
  public static final int bright_foreground_disabled_material_light = 2131099937;
  public static final int bright_foreground_inverse_material_dark = 2131099938;
  public static final int bright_foreground_inverse_material_light = 2131099939;
  public static final int bright_foreground_material_dark = 2131099940;
  public static final int bright_foreground_material_light = 2131099941;
  /**
   * buttonSkip sorts before button_material_dark because uppercase 'S' has a lower character code
   * than '_'. This is why camelCase and snake_case names interleave as they do in this table.
   */
  public static final int buttonSkip = 2131099942;
  public static final int buttonSkipAvazegar = 2131099943;
  public static final int button_material_dark = 2131099944;
  public static final int button_material_light = 2131099945;
  public static final int cardview_dark_background = 2131099946;
  public static final int cardview_light_background = 2131099947;
  public static final int cardview_shadow_end_color = 2131099948;
  public static final int cardview_shadow_start_color = 2131099949;
  public static final int checkbox_themeable_attribute_color = 2131099950;
  /**
   * colorAccent is a blank final: it has no initializer here and gets 2131099951 in the static
   * block. It is therefore not a constant variable, so it cannot serve as a switch case label or
   * an annotation element value, unlike its neighbours. Each read goes to this class at run time
   * and triggers its initialization.
   */
  public static final int colorAccent;
  public static final int colorAccentAvazegar = 2131099952;
  /**
   * 2131099953 is likewise unused, so colorAccentAvazegar (2131099952) and colorAccentGreen
   * (2131099954) are two apart. With colorAccent at 2131099951, the four colorAccent-prefixed
   * names still rise in declaration order.
   */
  public static final int colorAccentGreen = 2131099954;
  public static final int colorBackgroundRow = 2131099955;
  public static final int colorBackgroundScreen = 2131099956;
  public static final int colorBackgroundScreenLight = 2131099957;
  public static final int colorBackgroundScreenTransparent = 2131099958;
  /**
   * colorPrimary through colorPrimaryDarkAvazegar sit on four consecutive values. color_txt_light
   * comes after them, since 'P' sorts before '_'.
   */
  public static final int colorPrimary = 2131099959;
  public static final int colorPrimaryAvazegar = 2131099960;
  public static final int colorPrimaryDark = 2131099961;
  public static final int colorPrimaryDarkAvazegar = 2131099962;
  public static final int color_txt_light = 2131099963;
  /**
   * The common_google_signin_btn_ entries form an eleven-field run, 2131099964 to 2131099974. The
   * five _dark fields precede the five _light fields, and _tint closes the run.
   */
  public static final int common_google_signin_btn_text_dark = 2131099964;
  public static final int common_google_signin_btn_text_dark_default = 2131099965;
  public static final int common_google_signin_btn_text_dark_disabled = 2131099966;
  public static final int common_google_signin_btn_text_dark_focused = 2131099967;
  public static final int common_google_signin_btn_text_dark_pressed = 2131099968;
  public static final int common_google_signin_btn_text_light = 2131099969;
  public static final int common_google_signin_btn_text_light_default = 2131099970;
  public static final int common_google_signin_btn_text_light_disabled = 2131099971;
  public static final int common_google_signin_btn_text_light_focused = 2131099972;
  public static final int common_google_signin_btn_text_light_pressed = 2131099973;
  public static final int common_google_signin_btn_tint = 2131099974;
  /**
   * The design_ group spans 2131099975 to 2131100012. Names sort with design_dark_ before
   * design_default_ because 'a' is lower than 'e' at the first differing character.
   */
  public static final int design_bottom_navigation_shadow_color = 2131099975;
  public static final int design_box_stroke_color = 2131099976;
  public static final int design_dark_default_color_background = 2131099977;
  public static final int design_dark_default_color_error = 2131099978;
  public static final int design_dark_default_color_on_background = 2131099979;
  public static final int design_dark_default_color_on_error = 2131099980;
  public static final int design_dark_default_color_on_primary = 2131099981;
  public static final int design_dark_default_color_on_secondary = 2131099982;
  public static final int design_dark_default_color_on_surface = 2131099983;
  public static final int design_dark_default_color_primary = 2131099984;
  public static final int design_dark_default_color_primary_dark = 2131099985;
  public static final int design_dark_default_color_primary_variant = 2131099986;
  public static final int design_dark_default_color_secondary = 2131099987;
  public static final int design_dark_default_color_secondary_variant = 2131099988;
  public static final int design_dark_default_color_surface = 2131099989;
  /**
   * Each design_default_color_ name pairs with a design_dark_default_color_ name of the same
   * suffix, thirteen apart. For example, ..._background is 2131099977 in the dark run and
   * 2131099990 here. The two runs hold the same suffixes in the same order.
   */
  public static final int design_default_color_background = 2131099990;
  public static final int design_default_color_error = 2131099991;
  public static final int design_default_color_on_background = 2131099992;
  public static final int design_default_color_on_error = 2131099993;
  public static final int design_default_color_on_primary = 2131099994;
  public static final int design_default_color_on_secondary = 2131099995;
  public static final int design_default_color_on_surface = 2131099996;
  public static final int design_default_color_primary = 2131099997;
  public static final int design_default_color_primary_dark = 2131099998;
  public static final int design_default_color_primary_variant = 2131099999;
  public static final int design_default_color_secondary = 2131100000;
  public static final int design_default_color_secondary_variant = 2131100001;
  public static final int design_default_color_surface = 2131100002;
  public static final int design_error = 2131100003;
  public static final int design_fab_shadow_end_color = 2131100004;
  public static final int design_fab_shadow_mid_color = 2131100005;
  public static final int design_fab_shadow_start_color = 2131100006;
  public static final int design_fab_stroke_end_inner_color = 2131100007;
  public static final int design_fab_stroke_end_outer_color = 2131100008;
  public static final int design_fab_stroke_top_inner_color = 2131100009;
  public static final int design_fab_stroke_top_outer_color = 2131100010;
  public static final int design_icon_tint = 2131100011;
  public static final int design_snackbar_background_color = 2131100012;
  public static final int dim_foreground_disabled_material_dark = 2131100013;
  public static final int dim_foreground_disabled_material_light = 2131100014;
  public static final int dim_foreground_material_dark = 2131100015;
  public static final int dim_foreground_material_light = 2131100016;
  public static final int error_color_material_dark = 2131100017;
  public static final int error_color_material_light = 2131100018;
  /**
   * The two exo_ entries fall between error_color_material_light and foreground_material_dark
   * purely by name order.
   */
  public static final int exo_edit_mode_background_color = 2131100019;
  public static final int exo_error_message_background_color = 2131100020;
  public static final int foreground_material_dark = 2131100021;
  public static final int foreground_material_light = 2131100022;
  public static final int highlighted_text_material_dark = 2131100023;
  public static final int highlighted_text_material_light = 2131100024;
  /**
   * These material_ names use the same shade suffix style as the aa_ block but form a separate
   * sparse set. For example, material_grey has 50, 100, 300, 600, 800, 850 and 900. Counting from
   * one shade to another here follows field positions, not shade numbers.
   */
  public static final int material_blue_grey_800 = 2131100025;
  public static final int material_blue_grey_900 = 2131100026;
  public static final int material_blue_grey_950 = 2131100027;
  public static final int material_deep_teal_200 = 2131100028;
  public static final int material_deep_teal_500 = 2131100029;
  public static final int material_grey_100 = 2131100030;
  public static final int material_grey_300 = 2131100031;
  public static final int material_grey_50 = 2131100032;
  public static final int material_grey_600 = 2131100033;
  public static final int material_grey_800 = 2131100034;
  public static final int material_grey_850 = 2131100035;
  public static final int material_grey_900 = 2131100036;
  public static final int material_on_background_disabled = 2131100037;
  public static final int material_on_background_emphasis_high_type = 2131100038;
  public static final int material_on_background_emphasis_medium = 2131100039;
  public static final int material_on_primary_disabled = 2131100040;
  public static final int material_on_primary_emphasis_high_type = 2131100041;
  public static final int material_on_primary_emphasis_medium = 2131100042;
  public static final int material_on_surface_disabled = 2131100043;
  public static final int material_on_surface_emphasis_high_type = 2131100044;
  public static final int material_on_surface_emphasis_medium = 2131100045;
  /**
   * The mtrl_ group runs from 2131100046 to 2131100097 without a skip, 52 fields. Suffixes such as
   * _selector and _colored extend a shorter name and sort right after it, as with the two
   * mtrl_tabs_icon_color_selector fields.
   */
  public static final int mtrl_bottom_nav_colored_item_tint = 2131100046;
  public static final int mtrl_bottom_nav_colored_ripple_color = 2131100047;
  public static final int mtrl_bottom_nav_item_tint = 2131100048;
  public static final int mtrl_bottom_nav_ripple_color = 2131100049;
  public static final int mtrl_btn_bg_color_selector = 2131100050;
  public static final int mtrl_btn_ripple_color = 2131100051;
  public static final int mtrl_btn_stroke_color_selector = 2131100052;
  public static final int mtrl_btn_text_btn_bg_color_selector = 2131100053;
  public static final int mtrl_btn_text_btn_ripple_color = 2131100054;
  public static final int mtrl_btn_text_color_disabled = 2131100055;
  public static final int mtrl_btn_text_color_selector = 2131100056;
  public static final int mtrl_btn_transparent_bg_color = 2131100057;
  public static final int mtrl_calendar_item_stroke_color = 2131100058;
  public static final int mtrl_calendar_selected_range = 2131100059;
  public static final int mtrl_card_view_foreground = 2131100060;
  public static final int mtrl_card_view_ripple = 2131100061;
  public static final int mtrl_chip_background_color = 2131100062;
  public static final int mtrl_chip_close_icon_tint = 2131100063;
  public static final int mtrl_chip_ripple_color = 2131100064;
  public static final int mtrl_chip_surface_color = 2131100065;
  public static final int mtrl_chip_text_color = 2131100066;
  public static final int mtrl_choice_chip_background_color = 2131100067;
  public static final int mtrl_choice_chip_ripple_color = 2131100068;
  public static final int mtrl_choice_chip_text_color = 2131100069;
  public static final int mtrl_error = 2131100070;
  public static final int mtrl_extended_fab_bg_color_selector = 2131100071;
  public static final int mtrl_extended_fab_ripple_color = 2131100072;
  public static final int mtrl_extended_fab_text_color_selector = 2131100073;
  public static final int mtrl_fab_ripple_color = 2131100074;
  public static final int mtrl_filled_background_color = 2131100075;
  public static final int mtrl_filled_icon_tint = 2131100076;
  public static final int mtrl_filled_stroke_color = 2131100077;
  public static final int mtrl_indicator_text_color = 2131100078;
  public static final int mtrl_navigation_item_background_color = 2131100079;
  public static final int mtrl_navigation_item_icon_tint = 2131100080;
  public static final int mtrl_navigation_item_text_color = 2131100081;
  public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100082;
  public static final int mtrl_outlined_icon_tint = 2131100083;
  public static final int mtrl_outlined_stroke_color = 2131100084;
  public static final int mtrl_popupmenu_overlay_color = 2131100085;
  public static final int mtrl_scrim_color = 2131100086;
  public static final int mtrl_tabs_colored_ripple_color = 2131100087;
  public static final int mtrl_tabs_icon_color_selector = 2131100088;
  public static final int mtrl_tabs_icon_color_selector_colored = 2131100089;
  public static final int mtrl_tabs_legacy_text_color_selector = 2131100090;
  public static final int mtrl_tabs_ripple_color = 2131100091;
  public static final int mtrl_text_btn_text_color_selector = 2131100092;
  public static final int mtrl_textinput_default_box_stroke_color = 2131100093;
  public static final int mtrl_textinput_disabled_color = 2131100094;
  public static final int mtrl_textinput_filled_box_default_background_color = 2131100095;
  public static final int mtrl_textinput_focused_box_stroke_color = 2131100096;
  public static final int mtrl_textinput_hovered_box_stroke_color = 2131100097;
  /**
   * The notification_ entries continue the count at 2131100098. The _dark/_light groups after them
   * keep the adjacent-pair layout described for abc_.
   */
  public static final int notification_action_color_filter = 2131100098;
  public static final int notification_icon_bg_color = 2131100099;
  public static final int notification_material_background_media_default_color = 2131100100;
  public static final int primary_dark_material_dark = 2131100101;
  public static final int primary_dark_material_light = 2131100102;
  public static final int primary_material_dark = 2131100103;
  public static final int primary_material_light = 2131100104;
  public static final int primary_text_default_material_dark = 2131100105;
  public static final int primary_text_default_material_light = 2131100106;
  public static final int primary_text_disabled_material_dark = 2131100107;
  public static final int primary_text_disabled_material_light = 2131100108;
  public static final int ripple_material_dark = 2131100109;
  public static final int ripple_material_light = 2131100110;
  public static final int row_elements_background = 2131100111;
  public static final int secondary_text_default_material_dark = 2131100112;
  public static final int secondary_text_default_material_light = 2131100113;
  public static final int secondary_text_disabled_material_dark = 2131100114;
  public static final int secondary_text_disabled_material_light = 2131100115;
  public static final int switch_thumb_disabled_material_dark = 2131100116;
  public static final int switch_thumb_disabled_material_light = 2131100117;
  public static final int switch_thumb_material_dark = 2131100118;
  public static final int switch_thumb_material_light = 2131100119;
  public static final int switch_thumb_normal_material_dark = 2131100120;
  public static final int switch_thumb_normal_material_light = 2131100121;
  /**
   * test_ sorts before text_ because 's' is lower than 'x'. Within text_, text_title precedes
   * text_view_list_row_header, and the _light variant follows its base name.
   */
  public static final int test_mtrl_calendar_day = 2131100122;
  public static final int test_mtrl_calendar_day_selected = 2131100123;
  public static final int text_hint = 2131100124;
  public static final int text_title = 2131100125;
  public static final int text_view_list_row_header = 2131100126;
  public static final int text_view_list_row_header_light = 2131100127;
  public static final int tooltip_background_dark = 2131100128;
  public static final int tooltip_background_light = 2131100129;
  /**
   * transparent is the second blank final, assigned 2131100130 in the static block. That is one
   * above tooltip_background_light, so name order and value order still agree at the end of the
   * table. As with colorAccent, callers read it from this class at run time rather than holding a
   * copied number.
   */
  public static final int transparent;

  static {
    // This runs once, during class initialization, after the constant fields already hold their
    // values. Until it finishes, code running inside initialization would see colorAccent as 0.
    // Outside callers never observe that state, because reading the field first completes
    // initialization.
    colorAccent = 2131099951;
    // The assignment order of the two blank finals does not matter, since neither depends on the
    // other. Moving either number into its declaration would turn the field back into a
    // compile-time constant that callers copy into their own compiled code.
    transparent = 2131100130;
  }
}
