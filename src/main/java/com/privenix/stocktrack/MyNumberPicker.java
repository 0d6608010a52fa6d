/*
 * A NumberPicker whose range comes from plain "min" and "max" attributes in layout XML.
 */
package com.privenix.stocktrack;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

@TargetApi(11)
public class MyNumberPicker extends NumberPicker {
     
    /**
     * This constructor receives no attributes, so the range is left at NumberPicker's defaults.
     */
    public MyNumberPicker(final Context context) {
        super(context);
    }
    /**
     * Reads the attributes with a null namespace, so they are written without a prefix; a missing
     * attribute gives 0, so omitting both leaves the range at 0 to 0.
     */
    private void processAttributeSet(final AttributeSet attrs)
    {
       this.setMinValue(attrs.getAttributeIntValue(null, "min", 0));
       this.setMaxValue(attrs.getAttributeIntValue(null, "max", 0));
    }
    public MyNumberPicker(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        processAttributeSet(attrs);
     
    }
 
    public MyNumberPicker(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        processAttributeSet(attrs);
       
    }
}
