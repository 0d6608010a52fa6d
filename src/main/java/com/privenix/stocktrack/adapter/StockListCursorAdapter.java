/*
 * Binds quote rows from a cursor to the stock row layout, formatting the code, last price, change
 * and percentage change itself. The change and percentage views are bound separately, so each one
 * recomputes both strings and applies the same length test, which keeps their layout rules
 * consistent. The change column sets the colour of the price, change and percentage texts alike.
 * The caller's format string sets the decimals of the price and change.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.privenix.stocktrack.R;

public class StockListCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	private Cursor c;
	private Context context;
	private String decimalPlaces;
	
	public StockListCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, String decimalPlaces) {
		super(context, layout, c, from, to, flags);
		this.c = c;
		this.context = context;
		this.decimalPlaces = decimalPlaces;
		
		// Registers the adapter as its own binder, so every mapped view goes through setViewValue.
		setViewBinder(this);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		int viewId = view.getId();
		
		if(viewId == R.id.stock_code){
		    String code = cursor.getString(columnIndex) ;
		    // Only the text before the first ':' is shown.
		    String[] tkns = code.split(":");
				((TextView)view).setText( tkns[0] );
				
				return true;		    	
		    	
		}
		else if(viewId == R.id.last_price){
			
			float chval = cursor.getFloat( cursor.getColumnIndex("change") );
			if(chval >= 0.0f)
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_green));
			else
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_red));
			
			((TextView)view).setText( String.format(decimalPlaces, cursor.getFloat(columnIndex)) );
		}
		else if(viewId == R.id.change){
			float chval = cursor.getFloat(columnIndex) ;
			String change = String.format(decimalPlaces, chval);
			String pchange = String.format("%.02f", cursor.getFloat( cursor.getColumnIndex("pchange") ));

			RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // The +1 counts the '%' appended to the percentage later. E.g. with "%.2f", change
            // -12.50 gives "-12.50" (6 chars) and pchange 3.10 gives "3.10" plus 1 = 5, so the
            // change is pinned right and the percentage aligns to it.
            if(pchange.length()+1 >= change.length()){
				// Passing 0 clears a rule that a recycled row may still carry.
				lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lpc.addRule(RelativeLayout.ALIGN_LEFT, R.id.pchange);
			}
	        else{
				lpc.addRule(RelativeLayout.ALIGN_LEFT, 0);
				lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			
			view.setLayoutParams(lpc);
						
			if(chval >= 0.0f)
			{
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_green));
			}
			else
			{
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_red));
			}
			
			((TextView)view).setText( change );			
			return true;
		}
		else if(viewId == R.id.pchange){
			String pchange = String.format("%.02f", cursor.getFloat(columnIndex));

			float chval = cursor.getFloat( cursor.getColumnIndex("change") );

			String change = String.format(decimalPlaces, chval);			

			RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // Mirrors the test in the change branch, so the two views never both claim the right
            // edge.
            if(pchange.length()+1 >= change.length()){
				lpc.addRule(RelativeLayout.ALIGN_LEFT, 0);
				lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
	        else{
				lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lpc.addRule(RelativeLayout.ALIGN_LEFT, R.id.change);
			}
			
			view.setLayoutParams(lpc);
			
			if(chval >= 0.0f)
			{
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_green));
			}
			else
			{
				((TextView)view).setTextColor(context.getResources().getColor(R.color.dark_red));
			}
						
			((TextView)view).setText( pchange + "%" );			
		}

		// Every path ends by returning true, including views not matched above, so the default
		// binding is never used.
		return true;
	}
	
}
