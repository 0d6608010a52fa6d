/*
 * Maps resource names to fixed integer identifiers, grouped into static nested classes by resource
 * kind (arrays, attributes, colors, dimensions, drawables, view ids, layouts, menus, raw files,
 * strings, styles, styleables and XML files). Other code reads a field such as
 * AppResources.layout.activity_stock and passes the number on wherever a resource handle is
 * needed. No class holds instance state: every field is static, and every class, outer or nested,
 * has a private constructor. Within each group the values rise in the order the names are
 * declared, and each group's whole range lies above the range of the group before it, so no
 * identifier in one group equals one in another. The styleable group ties back to the attr group:
 * its array repeats the attr values and its index fields give positions in that array.
 */
package com.privenix.stocktrack;

/**
 * Acts only as a namespace. It is final and has no instance members, so the nested class name is
 * always used to qualify a field, for example AppResources.color.white.
 */
public final class AppResources {
  /**
   * Private, so no AppResources object can be made outside this class. Each nested group uses the
   * same pattern, and every lookup goes through the static fields.
   */
  private AppResources() {
  }

  /**
   * The fields here are static but not final, so Java does not treat them as constant expressions.
   * They can't be used as switch case labels, and callers read them at run time instead of
   * inlining them. That rule holds for every group in this file.
   */
  public static final class array {
    public static int com_array = 2130903041;
    public static int com_category_array = 2130903042;
    public static int curr_array = 2130903043;
    public static int curr_country_array = 2130903044;
    public static int foindextype_array = 2130903045;
    public static int fostocktype_array = 2130903046;
    public static int fotypeall_array = 2130903047;
    /**
     * IDs in this group are not contiguous. fotypeall_array is 2130903047 and otype_array is
     * 2130903049, with no entry for 2130903048. Code that steps from one array ID to the next by
     * adding 1 would reach a value no field names.
     */
    public static int otype_array = 2130903049;
    /**
     * pref_alert_type_titles (2130903050) and pref_alert_type_values (2130903051) happen to be
     * adjacent, but nothing in this class links the two. Code that needs both must name both
     * fields and not derive one from the other.
     */
    public static int pref_alert_type_titles = 2130903050;
    public static int pref_alert_type_values = 2130903051;
    /**
     * pref_example_list_titles and pref_example_list_values follow the same pattern: consecutive
     * values that share no declared relation.
     */
    public static int pref_example_list_titles = 2130903052;
    public static int pref_example_list_values = 2130903053;
    public static int pref_refresh_time_entries = 2130903054;
    public static int pref_view_type_titles = 2130903055;
    public static int sfostock_array = 2130903056;
    public static int stype_array = 2130903057;
    public static int stypeall_array = 2130903058;
    public static int stypestock_array = 2130903059;
    public static int ttype_array = 2130903060;

    private array() {
    }
  }

  /**
   * The eleven values here reappear, in the same order, as the elements of
   * styleable.PagerSlidingTabStrip. Changing, adding or removing one here without making the same
   * edit there breaks the match that the styleable index fields depend on.
   */
  public static final class attr {
    /**
     * Equal to PagerSlidingTabStrip[0], which styleable.PagerSlidingTabStrip_pstsDividerColor
     * points to.
     */
    public static int pstsDividerColor = 2130969440;
    public static int pstsDividerPadding = 2130969441;
    public static int pstsIndicatorColor = 2130969442;
    public static int pstsIndicatorHeight = 2130969443;
    public static int pstsScrollOffset = 2130969444;
    public static int pstsShouldExpand = 2130969445;
    public static int pstsTabBackground = 2130969446;
    public static int pstsTabPaddingLeftRight = 2130969447;
    public static int pstsTextAllCaps = 2130969448;
    public static int pstsUnderlineColor = 2130969449;
    /**
     * Last and highest attr value. It is PagerSlidingTabStrip[10], the final element of that
     * 11-element array.
     */
    public static int pstsUnderlineHeight = 2130969450;

    private attr() {
    }
  }

  /**
   * These fields hold identifiers, not the colors themselves. Like every other field in the file,
   * each is a handle to be resolved elsewhere.
   */
  public static final class color {
    public static int background_tab_pressed = 2131099703;
    public static int black_overlay = 2131099704;
    /**
     * blue is 2131099705 here, while drawable.blue is 2131230910. The two same-named fields are
     * distinct handles, so the enclosing class decides which one is meant.
     */
    public static int blue = 2131099705;
    public static int dark_green = 2131099736;
    public static int dark_grey = 2131099737;
    public static int dark_red = 2131099738;
    public static int green_high = 2131099787;
    public static int green_low = 2131099788;
    public static int green_medium = 2131099789;
    /**
     * The group jumps from grey (2131099790) to opaque_red (2131100459), a gap of 669. Color IDs
     * can't be walked or counted by arithmetic.
     */
    public static int grey = 2131099790;
    public static int opaque_red = 2131100459;
    public static int red_high = 2131100468;
    public static int red_low = 2131100469;
    public static int red_medium = 2131100470;
    public static int screen_background_holo_light = 2131100473;
    public static int translucent_red = 2131100486;
    public static int transparent = 2131100487;
    public static int white = 2131100488;

    private color() {
    }
  }

  /**
   * The six dimension IDs are not contiguous: activity_vertical_margin is 2131165266 and
   * divider_width is 2131165357.
   */
  public static final class dimen {
    public static int activity_horizontal_margin = 2131165265;
    public static int activity_vertical_margin = 2131165266;
    public static int divider_width = 2131165357;
    public static int grid_column_width = 2131165362;
    public static int label_font = 2131165373;
    public static int label_font_small = 2131165374;

    private dimen() {
    }
  }

  /**
   * Several names in this group also exist in other groups with different values. A field is
   * identified by its class plus its name, never by its name alone.
   */
  public static final class drawable {
    /**
     * action_save exists three times with three values: 2131230849 here, id.action_save 2131296325
     * and string.action_save 2131820589. Passing the wrong one gives a handle of the wrong kind.
     */
    public static int action_save = 2131230849;
    public static int action_search = 2131230850;
    public static int aliceblue_plans = 2131230853;
    public static int aliceblue_promotion = 2131230854;
    public static int background_tab = 2131230907;
    public static int bg_dark_shadow_bottom = 2131230908;
    public static int bg_white_shadow_bottom = 2131230909;
    /**
     * Same name as color.blue but a different value (2131230910 against 2131099705).
     */
    public static int blue = 2131230910;
    public static int brokerage = 2131230911;
    public static int customborder = 2131230939;
    public static int default_separator_color = 2131230940;
    public static int drawer_shadow = 2131230946;
    public static int ic_action_discard = 2131230949;
    public static int ic_action_edit = 2131230950;
    public static int ic_action_new = 2131230951;
    public static int ic_action_new_light = 2131230952;
    public static int ic_action_refresh = 2131230953;
    public static int ic_action_refresh_light = 2131230954;
    public static int ic_action_sorting = 2131230955;
    public static int ic_cal = 2131230957;
    public static int ic_drawer = 2131230966;
    public static int ic_edit = 2131230967;
    public static int ic_launcher = 2131230969;
    public static int ic_new = 2131230979;
    public static int ic_remove = 2131230980;
    public static int progress_drawable_blue = 2131231082;
    public static int rounded_rectangle = 2131231083;
    public static int selection = 2131231084;
    public static int shape_gv_border = 2131231085;
    public static int st_180 = 2131231086;
    public static int st_widget_preview = 2131231087;
    public static int table_border = 2131231088;
    public static int zerodha_banner = 2131231093;

    private drawable() {
    }
  }

  /**
   * The largest group, running from 2131296305 to 2131297025. Its values are handles for
   * individual views, and one id can be shared by views in different layouts, because nothing here
   * ties an id to a layout.
   */
  public static final class id {
    /**
     * Same name as string.action_add (2131820585) but a different value (2131296305). The id is
     * for finding a view or menu item, the string for looking up text.
     */
    public static int action_add = 2131296305;
    public static int action_edit = 2131296316;
    public static int action_refresh = 2131296323;
    public static int action_remove = 2131296324;
    public static int action_save = 2131296325;
    public static int action_search = 2131296326;
    public static int action_sort = 2131296328;
    public static int activity_lead = 2131296332;
    public static int adView = 2131296333;
    public static int ad_border = 2131296334;
    public static int ad_border_down = 2131296335;
    public static int ad_view_container = 2131296344;
    public static int add_button = 2131296346;
    public static int base_layout = 2131296388;
    public static int bookvalue = 2131296395;
    public static int bse_chart = 2131296407;
    public static int bse_gchart = 2131296408;
    /**
     * but_1d through but_6m are ordered by name, not by the length of time they label. The values
     * 2131296409 to 2131296415 run 1d, 1m, 1y, 3m, 5d, 5y, 6m, so but_5d (2131296413) comes after
     * but_1y (2131296411). Code that maps a button to a period must name each field rather than
     * use the ID order.
     */
    public static int but_1d = 2131296409;
    public static int but_1m = 2131296410;
    public static int but_1y = 2131296411;
    public static int but_3m = 2131296412;
    public static int but_5d = 2131296413;
    public static int but_5y = 2131296414;
    public static int but_6m = 2131296415;
    public static int but_add = 2131296416;
    public static int but_del = 2131296418;
    public static int but_edit = 2131296419;
    public static int but_register_aliceblue = 2131296420;
    public static int but_signup_zerodha = 2131296421;
    /**
     * Also declared as string.but_stock_code (2131820617). This one (2131296422) is the view
     * handle.
     */
    public static int but_stock_code = 2131296422;
    public static int but_watch = 2131296423;
    public static int but_zerodha = 2131296424;
    public static int by_gainer = 2131296426;
    public static int by_latest = 2131296427;
    public static int by_name = 2131296428;
    public static int calendar_but = 2131296429;
    public static int change = 2131296441;
    public static int chart_layout = 2131296442;
    public static int compname = 2131296453;
    public static int container = 2131296456;
    public static int content_frame = 2131296459;
    public static int current_value = 2131296465;
    public static int daylow_high = 2131296471;
    public static int divider_header = 2131296490;
    /**
     * divider_header0 to divider_header3 are consecutive here (2131296491 to 2131296494), and
     * divider_header without a suffix sits just below them at 2131296490. The class promises
     * nothing about that spacing.
     */
    public static int divider_header0 = 2131296491;
    public static int divider_header1 = 2131296492;
    public static int divider_header2 = 2131296493;
    public static int divider_header3 = 2131296494;
    public static int divyield = 2131296495;
    public static int drawer_layout = 2131296502;
    public static int eps = 2131296522;
    public static int et_port_name = 2131296524;
    public static int fotype = 2131296544;
    public static int gridView1 = 2131296555;
    public static int gv_index = 2131296558;
    public static int gv_stocks = 2131296559;
    public static int header_layout = 2131296560;
    public static int imageView = 2131296578;
    public static int imgLogo = 2131296580;
    public static int img_zerodha = 2131296581;
    public static int invested_value = 2131296587;
    public static int last_price = 2131296596;
    public static int lastprice = 2131296597;
    public static int lay_button = 2131296598;
    public static int lay_duration = 2131296599;
    public static int lay_lblprevclose = 2131296601;
    public static int lay_lblstockvol = 2131296602;
    public static int lay_optiontype = 2131296603;
    public static int lay_prevclose = 2131296604;
    public static int lay_stockname = 2131296606;
    public static int lay_stockvol = 2131296607;
    public static int lay_zerodha = 2131296608;
    public static int layout_nse = 2131296610;
    public static int layout_port_select = 2131296611;
    public static int layout_relative = 2131296612;
    public static int layout_stock_item = 2131296613;
    public static int layout_stocktype = 2131296614;
    public static int lbl_bookvalue = 2131296615;
    public static int lbl_divyield = 2131296616;
    public static int lbl_eps = 2131296618;
    public static int lbl_pe = 2131296621;
    public static int lbl_price = 2131296623;
    public static int lbl_unit = 2131296624;
    public static int lbl_volume = 2131296625;
    public static int left_drawer = 2131296628;
    public static int list_checkbox = 2131296637;
    public static int lnlay_stock_info = 2131296639;
    public static int low52_high52 = 2131296640;
    public static int lv_com = 2131296641;
    public static int lv_index = 2131296642;
    public static int my_recycler_view = 2131296726;
    public static int new_detail = 2131296741;
    public static int news_date = 2131296742;
    public static int news_header = 2131296743;
    public static int news_title = 2131296744;
    public static int newslist = 2131296745;
    public static int nostock = 2131296750;
    public static int np_secs = 2131296754;
    public static int nse_chart = 2131296755;
    public static int nse_gchart = 2131296756;
    public static int openprice = 2131296773;
    public static int padding_layout = 2131296780;
    public static int pager = 2131296781;
    public static int pchange = 2131296791;
    public static int pcode = 2131296792;
    public static int pcurrval = 2131296793;
    public static int pdate = 2131296794;
    public static int pe = 2131296795;
    public static int pinvestval = 2131296800;
    public static int pprofitloss = 2131296804;
    public static int prevclose = 2131296807;
    public static int profit_loss = 2131296808;
    public static int progressBar = 2131296810;
    public static int progressLayout = 2131296811;
    public static int pstock_list = 2131296815;
    public static int punit = 2131296816;
    public static int purch_date = 2131296817;
    public static int purpose = 2131296818;
    public static int pval = 2131296819;
    public static int radio_aus = 2131296821;
    public static int radio_can = 2131296822;
    public static int radio_country = 2131296823;
    public static int radio_ind = 2131296824;
    public static int radio_sgx = 2131296825;
    public static int radio_sort = 2131296826;
    public static int radio_uk = 2131296827;
    public static int radio_us = 2131296828;
    public static int refresh_button = 2131296831;
    public static int refresh_layout = 2131296832;
    public static int restore_msg = 2131296835;
    public static int rv_curr = 2131296847;
    public static int rv_fostock = 2131296848;
    public static int sep_name = 2131296872;
    public static int sep_optiontype = 2131296873;
    public static int sep_stockname = 2131296874;
    public static int sep_stocktype = 2131296875;
    public static int sp_curr_type = 2131296890;
    public static int sp_expiry_dates = 2131296891;
    public static int sp_option_type = 2131296892;
    public static int sp_port_select = 2131296893;
    public static int sp_stock_type = 2131296894;
    public static int sp_strike_price = 2131296895;
    public static int sp_trade_type = 2131296896;
    public static int stock_chart = 2131296918;
    public static int stock_code = 2131296919;
    public static int stock_gchart = 2131296920;
    public static int stock_list = 2131296921;
    public static int stock_name = 2131296922;
    public static int stockname = 2131296923;
    public static int subs_but = 2131296929;
    public static int tabs = 2131296933;
    public static int tbl_lay_detail = 2131296947;
    /**
     * Names sort as text, so textView10 (2131296957) falls between textView1 (2131296956) and
     * textView2 (2131296958), and textView20 (2131296959) comes before textView3 (2131296960).
     */
    public static int textView1 = 2131296956;
    public static int textView10 = 2131296957;
    public static int textView2 = 2131296958;
    public static int textView20 = 2131296959;
    public static int textView3 = 2131296960;
    public static int textView4 = 2131296961;
    public static int tradevolume = 2131296990;
    public static int tv_change = 2131297002;
    public static int tv_com_name = 2131297003;
    public static int tv_currency_name = 2131297004;
    public static int tv_currency_price = 2131297005;
    public static int tv_expiry_dates = 2131297006;
    public static int tv_header = 2131297007;
    public static int tv_label = 2131297008;
    public static int tv_last_price = 2131297009;
    public static int tv_lastprice = 2131297010;
    public static int tv_name = 2131297011;
    public static int tv_option_type = 2131297012;
    public static int tv_pchange = 2131297013;
    public static int tv_signup_zerodha = 2131297014;
    public static int tv_stock_type = 2131297015;
    public static int tv_strike_price = 2131297016;
    public static int tv_trade_type = 2131297017;
    public static int unlimit_but = 2131297021;
    public static int view_stock_info_sep = 2131297025;

    private id() {
    }
  }

  /**
   * Each value here names a whole screen or row layout, not a view inside one. The view handles a
   * layout contains are in the id group.
   */
  public static final class layout {
    public static int actionbar_indeterminate_progress = 2131492892;
    public static int activity_add_portfolio = 2131492893;
    /**
     * activity_add_portfolio2 (2131492894) is its own entry, one above activity_add_portfolio
     * (2131492893). Choosing between them means picking one field; the numeric suffix carries no
     * meaning in this class.
     */
    public static int activity_add_portfolio2 = 2131492894;
    public static int activity_aliceblue = 2131492895;
    public static int activity_commodity = 2131492896;
    public static int activity_commodityv2 = 2131492897;
    public static int activity_currency = 2131492898;
    public static int activity_fodetail = 2131492899;
    public static int activity_fowatch = 2131492900;
    public static int activity_gainer_loser = 2131492901;
    public static int activity_index_watch = 2131492902;
    public static int activity_initialize = 2131492903;
    public static int activity_portfolio = 2131492904;
    public static int activity_promotion = 2131492905;
    public static int activity_remove_ad = 2131492906;
    public static int activity_stock = 2131492907;
    public static int activity_stock_detail = 2131492908;
    public static int activity_stock_news = 2131492909;
    public static int activity_web_view = 2131492910;
    public static int aw_stockwatch = 2131492915;
    public static int choose_stock = 2131492918;
    public static int com_list_item = 2131492920;
    public static int compact_foitem = 2131492921;
    public static int curr_list_item = 2131492923;
    public static int custom_drawer_item = 2131492925;
    public static int div_list_item = 2131492941;
    public static int foitem = 2131492942;
    public static int frag_exdate = 2131492943;
    public static int frag_gainer_loser_watch = 2131492944;
    public static int frag_index_detail = 2131492945;
    public static int frag_index_watch = 2131492946;
    public static int frag_market = 2131492947;
    public static int frag_portfolio_name = 2131492948;
    public static int frag_world_index_watch = 2131492949;
    public static int fragment_aliceblue = 2131492950;
    public static int fragment_country_selection = 2131492951;
    public static int fragment_initialize = 2131492952;
    public static int fragment_new_detail = 2131492953;
    public static int fragment_remove_ad = 2131492954;
    public static int fragment_stock_info = 2131492955;
    public static int fragment_stock_news = 2131492956;
    public static int fragment_video_ad = 2131492957;
    public static int fragment_web_view = 2131492958;
    public static int fragment_zerodha_referral = 2131492960;
    public static int gnews_list_item = 2131492961;
    public static int index_item = 2131492965;
    public static int nav_list_item = 2131493044;
    public static int news_list_item = 2131493045;
    public static int port_spinner_item = 2131493061;
    public static int portfolio_list_header = 2131493062;
    public static int portfolio_list_item = 2131493063;
    public static int recycle_header_item = 2131493065;
    public static int refresh_time = 2131493066;
    public static int restore = 2131493067;
    public static int sep_list_item = 2131493071;
    /**
     * layout.sort_by (2131493072) and string.sort_by (2131820912) share a name but are separate
     * handles of different kinds.
     */
    public static int sort_by = 2131493072;
    public static int stock_item = 2131493073;
    public static int stock_list_item = 2131493074;
    public static int widget_stock_item = 2131493079;
    public static int world_index_item = 2131493080;

    private layout() {
    }
  }

  /**
   * Menu IDs range from 2131623936 to 2131623955, with gaps, for example between context_menu_fo
   * (2131623940) and currency (2131623942).
   */
  public static final class menu {
    public static int add_portfolio = 2131623936;
    /**
     * add_stock is also string.add_stock (2131820592). This value (2131623937) is the menu handle.
     */
    public static int add_stock = 2131623937;
    public static int commodity = 2131623938;
    public static int context_menu = 2131623939;
    public static int context_menu_fo = 2131623940;
    public static int currency = 2131623942;
    public static int dividend = 2131623943;
    public static int gainer_loser = 2131623944;
    public static int initialize = 2131623945;
    public static int main = 2131623946;
    public static int menu_fodetail = 2131623948;
    public static int menu_fowatch = 2131623949;
    public static int portfolio = 2131623950;
    public static int remove_ad = 2131623951;
    public static int stock = 2131623952;
    /**
     * stock_detail here (2131623953) differs from layout.activity_stock_detail and
     * string.title_activity_stock_detail. Each kind of resource needs its own field.
     */
    public static int stock_detail = 2131623953;
    public static int stock_news = 2131623954;
    public static int web_view = 2131623955;

    private menu() {
    }
  }

  /**
   * The only raw entry in the file; its single value, 2131755016, lies between the menu and string
   * ranges.
   */
  public static final class raw {
    public static int uiconfig = 2131755016;

    private raw() {
    }
  }

  /**
   * Each field holds only an identifier. The text, or for entries such as the key, database and
   * bucket names the configuration value, is not stored in this class and must be resolved from
   * the ID elsewhere.
   */
  public static final class string {
    /**
     * Shares its name with id.action_add. The value 2131820585 is the string handle, not the view
     * handle 2131296305.
     */
    public static int action_add = 2131820585;
    public static int action_edit = 2131820586;
    public static int action_refresh = 2131820587;
    public static int action_remove = 2131820588;
    public static int action_save = 2131820589;
    public static int action_settings = 2131820590;
    public static int ad_unit_id = 2131820591;
    public static int add_stock = 2131820592;
    public static int app_label = 2131820594;
    public static int app_name = 2131820595;
    public static int backup_loc = 2131820608;
    public static int but_stock_code = 2131820617;
    public static int cancel = 2131820625;
    public static int cancel_str = 2131820626;
    /**
     * Like the other entries, this field stores only the ID of a string; the text itself is not in
     * this class.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820633;
    public static int default_web_client_id = 2131820655;
    public static int drawer_close = 2131820656;
    public static int drawer_open = 2131820657;
    public static int exdate_section = 2131820660;
    public static int field_52week_lh = 2131820667;
    public static int field_base_currency = 2131820668;
    public static int field_bookvalue = 2131820669;
    public static int field_change = 2131820670;
    public static int field_company_name = 2131820671;
    public static int field_curr_price = 2131820672;
    public static int field_current_val = 2131820673;
    public static int field_date = 2131820674;
    public static int field_day_lh = 2131820675;
    public static int field_divyield = 2131820676;
    public static int field_eps = 2131820677;
    public static int field_expiry = 2131820678;
    public static int field_last_price = 2131820679;
    public static int field_name = 2131820680;
    public static int field_open = 2131820681;
    public static int field_option_type = 2131820682;
    public static int field_pe = 2131820683;
    public static int field_prev_close = 2131820684;
    public static int field_price_chart = 2131820685;
    public static int field_profit_loss = 2131820686;
    public static int field_purchase_price = 2131820687;
    public static int field_purchase_val = 2131820688;
    public static int field_stock_code = 2131820689;
    public static int field_stock_type = 2131820690;
    public static int field_strike_price = 2131820691;
    public static int field_trade_type = 2131820692;
    public static int field_unit = 2131820693;
    public static int field_unit_purchased = 2131820694;
    public static int field_volume = 2131820695;
    public static int firebase_database_url = 2131820696;
    public static int frag_stock_chart = 2131820697;
    public static int frag_stock_info = 2131820698;
    public static int gainer_section = 2131820699;
    public static int gcm_defaultSenderId = 2131820700;
    public static int google_api_key = 2131820701;
    public static int google_app_id = 2131820702;
    public static int google_crash_reporting_api_key = 2131820703;
    public static int google_storage_bucket = 2131820704;
    public static int loser_section = 2131820708;
    public static int market_aus = 2131820725;
    public static int market_bse = 2131820726;
    public static int market_can = 2131820727;
    public static int market_india = 2131820728;
    public static int market_nse = 2131820729;
    public static int market_section = 2131820730;
    public static int market_sg = 2131820731;
    public static int market_thai = 2131820732;
    public static int market_uk = 2131820733;
    public static int market_us = 2131820734;
    public static int msg_add_stocks = 2131820779;
    public static int msg_market_sel = 2131820780;
    public static int msg_market_warn = 2131820781;
    public static int msg_remove_ad = 2131820782;
    public static int nostock_str = 2131820848;
    public static int pref_default_display_name = 2131820866;
    public static int pref_default_display_view_value = 2131820867;
    public static int pref_description_social_recommendations = 2131820868;
    public static int pref_header_alert = 2131820869;
    public static int pref_header_backup_restore = 2131820870;
    public static int pref_header_display_view = 2131820871;
    public static int pref_header_general = 2131820872;
    public static int pref_header_notifications = 2131820873;
    public static int pref_header_stock_data = 2131820874;
    public static int pref_refresh_time = 2131820875;
    public static int pref_refresh_time_default = 2131820876;
    public static int pref_restore = 2131820877;
    public static int pref_ringtone_silent = 2131820878;
    public static int pref_title_add_friends_to_messages = 2131820879;
    public static int pref_title_alert = 2131820880;
    public static int pref_title_alert_type = 2131820881;
    public static int pref_title_auto_refresh = 2131820882;
    public static int pref_title_background_alert = 2131820883;
    public static int pref_title_backup = 2131820884;
    public static int pref_title_display_name = 2131820885;
    public static int pref_title_ringtone = 2131820886;
    public static int pref_title_social_recommendations = 2131820887;
    public static int pref_title_system_sync_settings = 2131820888;
    public static int pref_title_time_range = 2131820889;
    public static int pref_title_vibrate = 2131820890;
    public static int pref_title_view_type = 2131820891;
    public static int project_id = 2131820892;
    public static int recco_section = 2131820893;
    public static int search_hint = 2131820901;
    public static int selected_count = 2131820906;
    public static int signup_note = 2131820909;
    public static int sort_by = 2131820912;
    public static int sort_by_gainer = 2131820913;
    public static int sort_by_latest = 2131820914;
    public static int sort_by_name = 2131820915;
    public static int subs_unlimited = 2131820917;
    public static int subs_yearly = 2131820918;
    public static int title_activity_add_portfolio = 2131820919;
    public static int title_activity_add_stock = 2131820920;
    public static int title_activity_aliceblue = 2131820921;
    public static int title_activity_commodity = 2131820922;
    public static int title_activity_country_selection = 2131820923;
    public static int title_activity_currency = 2131820924;
    public static int title_activity_currency_detail = 2131820925;
    public static int title_activity_detail_watch = 2131820926;
    public static int title_activity_dividend = 2131820927;
    public static int title_activity_fo_watch = 2131820928;
    public static int title_activity_gainer_loser = 2131820929;
    public static int title_activity_lead = 2131820930;
    public static int title_activity_main = 2131820931;
    public static int title_activity_portfolio = 2131820932;
    public static int title_activity_remove_ad = 2131820933;
    public static int title_activity_settings = 2131820934;
    public static int title_activity_stock = 2131820935;
    public static int title_activity_stock_detail = 2131820936;
    public static int title_activity_stock_news = 2131820937;
    public static int title_activity_web_view = 2131820938;
    public static int title_activity_zerodha = 2131820939;
    public static int title_bse_indice = 2131820940;
    public static int title_new_detail = 2131820941;
    public static int title_new_list = 2131820942;
    public static int title_nse_indice = 2131820943;
    public static int title_pref_refresh_time = 2131820944;
    public static int title_world_indice = 2131820945;
    public static int zerodha_header = 2131820947;

    private string() {
    }
  }

  /**
   * Only two style entries, 2131886091 and 2131886092, consecutive and listed by name.
   */
  public static final class style {
    public static int AppBaseTheme = 2131886091;
    public static int AppTheme = 2131886092;

    private style() {
    }
  }

  /**
   * Pairs an array of attribute IDs with int fields that index into it, not IDs themselves. For
   * example, PagerSlidingTabStrip[PagerSlidingTabStrip_pstsScrollOffset] is
   * PagerSlidingTabStrip[4], which is 2130969444, the same as attr.pstsScrollOffset.
   */
  public static final class styleable {
    /**
     * Holds exactly the eleven attr values from 2130969440 to 2130969450 in declaration order.
     * Both the array reference and its elements can be changed at run time, since the field is not
     * final and Java arrays are always mutable.
     */
    public static int[] PagerSlidingTabStrip = { 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450 };
    /**
     * Index 0 selects 2130969440, which equals attr.pstsDividerColor.
     */
    public static int PagerSlidingTabStrip_pstsDividerColor = 0;
    public static int PagerSlidingTabStrip_pstsDividerPadding = 1;
    public static int PagerSlidingTabStrip_pstsIndicatorColor = 2;
    public static int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
    /**
     * Index 4 selects the fifth element, 2130969444. The indexes count from 0 in the same order as
     * the attr group.
     */
    public static int PagerSlidingTabStrip_pstsScrollOffset = 4;
    public static int PagerSlidingTabStrip_pstsShouldExpand = 5;
    public static int PagerSlidingTabStrip_pstsTabBackground = 6;
    public static int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
    public static int PagerSlidingTabStrip_pstsTextAllCaps = 8;
    public static int PagerSlidingTabStrip_pstsUnderlineColor = 9;
    /**
     * The highest valid index. The array has 11 elements, so any index of 11 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int PagerSlidingTabStrip_pstsUnderlineHeight = 10;

    private styleable() {
    }
  }

  /**
   * The last and highest group, from 2132017154 to 2132017162. Its nine values are consecutive,
   * unlike most other groups.
   */
  public static final class xml {
    public static int network_security_config = 2132017154;
    /**
     * pref_backup_restore through pref_stock_alert are six XML handles sorted by name. Their order
     * says nothing about how they are used together.
     */
    public static int pref_backup_restore = 2132017155;
    public static int pref_container = 2132017156;
    public static int pref_data_refresh = 2132017157;
    public static int pref_display_view = 2132017158;
    public static int pref_headers = 2132017159;
    public static int pref_stock_alert = 2132017160;
    public static int searchable = 2132017161;
    public static int stocktrack_appwidget_info = 2132017162;

    /**
     * Like the other nested groups, it is never instantiated; its values are read only through the
     * static fields.
     */
    private xml() {
    }
  }
}
