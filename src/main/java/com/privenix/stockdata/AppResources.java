/*
 * Re-exports the module's generated raw file ids and string ids as static fields, so other code
 * can reach them without naming R.
 */
package com.privenix.stockdata;

// Resource ids of the stockdata module
public final class AppResources {
    private AppResources() {}

    public static final class raw {
        private raw() {
        }

        public static int bsecodes = R.raw.bsecodes;

        public static int nsecodes = R.raw.nsecodes;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = R.string.app_name;
    }

}
