/*
 * Shows a date picker that opens on today's date and reports the picked date to the hosting
 * activity as a formatted string. onAttach stores the activity as the listener, the dialog calls
 * onDateSet when a date is picked, and onDateSet formats the date and passes it to onComplete. The
 * host must implement OnCompleteListener before the dialog is attached.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnCompleteListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time, with a message naming
        // it, rather than later when a date is set.
        try {
            mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final int month = c.get(Calendar.MONTH);
        final int year = c.get(Calendar.YEAR);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        // The system date format setting is used when present; when it is empty or absent, the
        // locale's default short date format for this context is used instead.
        String format = Settings.System.getString(getActivity().getContentResolver(), Settings.System.DATE_FORMAT);

        DateFormat dformat;
        if (TextUtils.isEmpty(format)) {
            dformat = android.text.format.DateFormat.getDateFormat(getActivity());
        } else {
            dformat = new SimpleDateFormat(format);
        }

        // Starts from the current time and replaces only the date fields, so the month stays
        // zero-based as the picker gives it, where 0 is January.
        Calendar dd = Calendar.getInstance();
        dd.set(Calendar.YEAR, year);
        dd.set(Calendar.MONTH, month);
        dd.set(Calendar.DAY_OF_MONTH, day);
        format = dformat.format(dd.getTime());
        mListener.onComplete(format);
    }

    public interface OnCompleteListener {
        public abstract void onComplete(String date);
    }
}
