/*
 * Holds public static int constants grouped into nested holder classes by category, each with a
 * private constructor so that none can be instantiated. The only computed value is
 * styleable.PagerSlidingTabStrip, an array that a static initializer fills from the eleven attr
 * fields. The styleable index constants give each attr's position in that array. The fields are
 * not final, so readers get their value at run time, and the array holds the attr values as they
 * stand when styleable is first initialized.
 */
package com.privenix.utils;

public final class AppResources {

    /**
     * The private constructor keeps the outer class from being instantiated; it serves only as a
     * namespace for the nested classes.
     */
    private AppResources() {
    }

    /**
     * Eleven constants, declared in the same order as the slots of styleable.PagerSlidingTabStrip
     * and its index constants 0 to 10.
     */
    public static final class attr {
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
        public static int pstsUnderlineHeight = 2130969450;

        private attr() {
        }
    }

    public static final class color {
        public static int actionbar_background = 2131099675;
        public static int background_tab_pressed = 2131099703;
        public static int black_overlay = 2131099704;
        public static int blue = 2131099705;
        public static int dark_green = 2131099736;
        public static int dark_grey = 2131099737;
        public static int dark_red = 2131099738;
        public static int grey = 2131099790;
        public static int opaque_red = 2131100459;
        public static int screen_background_holo_light = 2131100473;
        public static int translucent_red = 2131100486;
        public static int transparent = 2131100487;
        public static int white = 2131100488;

        private color() {
        }
    }

    public static final class drawable {
        public static int background_tab = 2131230907;
        public static int brokerage = 2131230911;
        public static int ic_launcher = 2131230969;
        public static int rounded_rectangle = 2131231083;
        public static int zerodha = 2131231092;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_lead = 2131296332;
        public static int adView = 2131296333;
        public static int but_contact = 2131296417;
        public static int container = 2131296456;
        public static int content_frame = 2131296459;
        public static int email = 2131296511;
        public static int enquiry_progress = 2131296518;
        public static int enquiry_status = 2131296519;
        public static int imageView = 2131296578;
        public static int lay_form = 2131296600;
        public static int lay_status = 2131296605;
        public static int lbl_email = 2131296617;
        public static int lbl_header = 2131296619;
        public static int lbl_name = 2131296620;
        public static int lbl_phone = 2131296622;
        public static int my_awesome_toolbar = 2131296725;
        public static int name = 2131296727;
        public static int new_detail = 2131296741;
        public static int phone = 2131296798;
        public static int progressBar = 2131296810;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_web_view = 2131492910;
        public static int activity_zerodha = 2131492911;
        public static int fragment_web_view = 2131492958;
        public static int fragment_zerodha = 2131492959;
        public static int include_toolbar = 2131492964;

        private layout() {
        }
    }

    public static final class menu {
        public static int web_view = 2131623955;

        private menu() {
        }
    }

    public static final class string {
        public static int app_name = 2131820595;
        public static int banned_ad_unit_id_1 = 2131820609;
        public static int banned_ad_unit_id_2 = 2131820610;
        public static int zerodha_header = 2131820947;

        private string() {
        }
    }

    /**
     * Pairs an array with index constants so that PagerSlidingTabStrip[PagerSlidingTabStrip_X]
     * equals attr.X for each of the eleven attributes; for example, index 6 holds
     * attr.pstsTabBackground.
     */
    public static final class styleable {
        /**
         * Left null by its declaration and assigned only at the end of the static block, so it is
         * non-null once the class has initialized.
         */
        public static int[] PagerSlidingTabStrip;
        /**
         * These indices must stay aligned with the assignments in the static block; reordering one
         * without the other would map an index to the wrong attr.
         */
        public static int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static int PagerSlidingTabStrip_pstsUnderlineHeight = 10;

        static {
            // The size 11 matches the index constants 0 to 10, so adding an attribute needs a
            // larger array, a new assignment and a new index constant.
            int[] attrs = new int[11];
            // Each slot copies the int value the attr field has at this moment, so a later change
            // to an attr field does not show up in the array.
            attrs[0] = attr.pstsDividerColor;
            attrs[1] = attr.pstsDividerPadding;
            attrs[2] = attr.pstsIndicatorColor;
            attrs[3] = attr.pstsIndicatorHeight;
            attrs[4] = attr.pstsScrollOffset;
            attrs[5] = attr.pstsShouldExpand;
            attrs[6] = attr.pstsTabBackground;
            attrs[7] = attr.pstsTabPaddingLeftRight;
            attrs[8] = attr.pstsTextAllCaps;
            attrs[9] = attr.pstsUnderlineColor;
            attrs[10] = attr.pstsUnderlineHeight;
            PagerSlidingTabStrip = attrs;
        }

        private styleable() {
        }
    }
}
