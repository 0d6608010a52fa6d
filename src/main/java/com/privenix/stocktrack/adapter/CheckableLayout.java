/*
 * A LinearLayout that list views can check and uncheck: it remembers a checked flag and shows a
 * drawable background only while the flag is set.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.privenix.stocktrack.AppResources;

public class CheckableLayout extends LinearLayout implements Checkable{
        /**
         * Starts false, and only setChecked changes it, so isChecked reports the last value passed
         * there.
         */
        private boolean mChecked;

        public CheckableLayout(Context context) {
                super(context);
        }

        public CheckableLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
        }
        public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        @Override
        public boolean isChecked() {
                return mChecked;
        }

        @Override
        public void setChecked(boolean checked) {
                mChecked = checked;
                // Highlight the layout while it is checked
                setBackgroundDrawable(checked ? getResources().getDrawable(AppResources.drawable.blue) : null);
        }

        @Override
        public void toggle() {
                // Goes through setChecked so that the background follows the flipped flag.
                setChecked(!mChecked);
        }
}
