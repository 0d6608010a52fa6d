/*
 * Binds portfolio cursor rows to a list row layout through its own view binder. It formats four
 * views itself and leaves every other view to the default SimpleCursorAdapter binding. The
 * constructor picks a date formatter from the device's date-format setting and registers the
 * adapter as its own binder, so the custom formatting applies from the first bind. Each of the
 * four views is built from several columns of the same cursor row: purchase date, instrument
 * label, current value with change, and profit or loss. The cursor must therefore carry the type,
 * foexpiry, tradetype, optiontype, strikeprice, pchange, unit, lastprice and buy columns.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.privenix.stocktrack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PortfolioListCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	private Cursor c;
	private Context context;
	private String decimalPlaces;
    DateFormat df;
	
	public PortfolioListCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, String decimalPlaces) {
		super(context, layout, c, from, to, flags);
		this.c = c;
		this.context = context;
		this.decimalPlaces = decimalPlaces;

        // An empty setting falls back to the locale's default date format; otherwise the stored
        // pattern is used directly.
        String dformat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        try {
            if (TextUtils.isEmpty(dformat)) {
                df = android.text.format.DateFormat.getDateFormat(context);
            } else {
                df = new SimpleDateFormat(dformat);
            }
        }
        catch(IllegalArgumentException ex) {
            // If SimpleDateFormat rejects the stored pattern, it is retried once with every 'Y'
            // turned into 'y'; a second failure is not caught here.
            String dfString = dformat.replace('Y','y');
            df = new SimpleDateFormat(dfString);
        }

		// Without this, SimpleCursorAdapter would bind the columns as plain text and setViewValue
		// would never run.
		setViewBinder(this);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		int viewId = view.getId();

        // The column holds milliseconds since the epoch, shown with the formatter chosen in the
        // constructor.
        if(viewId == R.id.pdate){
            Date purchase_date = new Date(cursor.getLong(columnIndex));
            ((TextView)view).setText(df.format(purchase_date));
            return true;
        }
	    if(viewId == R.id.pcode){
            String pcode = cursor.getString(columnIndex);
            String type = cursor.getString(cursor.getColumnIndex("type"));
            // Only the part before the first ':' is shown, and for any type other than STOCK the
            // contract details are appended. E.g. code "ABC:EX", type STOCKOPTIONS, foexpiry "E1",
            // optiontype "CE", strikeprice "100" and tradetype "SELL" give "ABC‑E1-CE-100-S"; a
            // futures type gives "ABC‑E1-Fut-S".
            String txtval = pcode.split(":")[0];
            if(!type.equals("STOCK")){
                String foexpiry = cursor.getString(cursor.getColumnIndex("foexpiry"));
                String tradetype = cursor.getString(cursor.getColumnIndex("tradetype"));
                String option = cursor.getString(cursor.getColumnIndex("optiontype"));
                String sprice = cursor.getString(cursor.getColumnIndex("strikeprice"));
                if(type.equals("STOCKOPTIONS") || type.equals("INDEXOPTIONS")) {
                    // &#8209; is a non-breaking hyphen, so the line never wraps between the code
                    // and the contract details.
                    txtval += Html.fromHtml("&#8209;") + foexpiry  + "-" + option  + "-" + sprice;
                }
                else
                    txtval += Html.fromHtml("&#8209;") + foexpiry  + "-Fut";
                // Any trade type other than BUY is marked as a sell.
                if(tradetype.equals("BUY"))
                    txtval +="-B";
                else
                    txtval +="-S";
            }
            ((TextView)view).setText( txtval );
            return true;
        }
        else if(viewId == R.id.pcurrval){
            // The price uses the caller's format string and the change always uses two decimals; a
            // negative change turns the text red, and zero or positive turns it green.
            float current_price = cursor.getFloat(columnIndex);
            float change = cursor.getFloat(cursor.getColumnIndex("pchange"));
            ((TextView)view).setText( String.format(decimalPlaces, current_price)
                    + " (" + String.format("%.2f", change) + "%)");
            if(change < 0.0f)
                ((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_red));
            else
                ((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_green));
            return true;
        }
		else if(viewId == R.id.pprofitloss){
            int unit = cursor.getInt(cursor.getColumnIndex("unit"));
            float current_price = cursor.getFloat(cursor.getColumnIndex("lastprice"));
            String tradetype = cursor.getString(cursor.getColumnIndex("tradetype"));
			float percentage;
			float profitloss;
            float buy_price = cursor.getFloat(cursor.getColumnIndex("buy"));
            String pl;

            // For a buy, the gain is current minus buy price; for a sell it is the reverse. E.g.
            // BUY with buy 50, lastprice 55 and unit 10 gives "50.00 (10.00%)"; the same numbers
            // as a SELL give "-50.00 (-10.00%)".
            if(tradetype.equals("BUY")) {
                // A zero buy price would divide by zero, so the percentage is set to 100 instead,
                // which also makes the text green.
                if (buy_price != 0.0f)
                    percentage = ((current_price - buy_price) / buy_price) * 100.0f;
                else
                    percentage = 100.0f;

                profitloss = (current_price - buy_price) * unit;

                pl = String.format("%.2f", profitloss) + " (" + String.format("%.2f", percentage) + "%)";
            }
            else// SELL
            {
                if (buy_price != 0.0f)
                    percentage = ((buy_price - current_price) / buy_price) * 100.0f;
                else
                    percentage = 100.0f;

                profitloss = (buy_price - current_price) * unit;

                pl = String.format("%.2f", profitloss) + " (" + String.format("%.2f", percentage) + "%)";
            }

			((TextView) view).setText(pl);
            // Colour follows the sign of the percentage, not the amount.
            if(percentage < 0.0f)
                ((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_red));
            else
                ((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_green));
			return true;
		}
		// Returning false lets SimpleCursorAdapter bind any other view in its default way.
		return false;
	}
}
