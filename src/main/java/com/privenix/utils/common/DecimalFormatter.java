package com.privenix.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class DecimalFormatter {

    private DecimalFormatter() {
    }

    /**
     * Rounds half up to the given number of decimal places: 1234.5678 to 2 places gives 1234.57.
     * value must be finite.
     */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
