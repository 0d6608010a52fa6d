/*
 * Shows a list of StockName quotes, one stock row per entry, reusing rows through a holder stored
 * in each row's tag. getView shows the code before ':', the last price and change at two decimals,
 * and the percentage change as given. It positions the change and percentage texts by their length
 * and colours all three values by the sign of the change. The adapter reads from its own reference
 * to the list passed in, so getCount and getItem reflect that list.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.R;

import java.util.List;

public class StockListAdapter extends ArrayAdapter<StockName> {
	
	private Context context;
	private List<StockName> values;
	
	 private class ViewHolder
	 {
		 TextView tv_scode;
		 TextView tv_lastp;
		 TextView tv_ch;
		 TextView tv_pch;
	 };
	 /**
	  * Reassigned on every getView call to the holder of the row being bound, so it only means
	  * something during that call.
	  */
	 private ViewHolder m_holder;
	
	public StockListAdapter(Context context, int resource, List<StockName> values)
	{
		super(context, resource, values);
		
		this.context = context;
		this.values = values;
	}
	
	public int getCount()
	{
		return values.size();
		
	}
	
	public StockName getItem(int position)
	{
		return values.get(position);
		
	}
	
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater;
		View rowView;
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(R.layout.stock_item, null);
			
			m_holder = new ViewHolder();
			
			m_holder.tv_scode = (TextView) rowView.findViewById(R.id.stock_code);
			m_holder.tv_lastp = (TextView) rowView.findViewById(R.id.last_price);
			m_holder.tv_ch = (TextView) rowView.findViewById(R.id.change);
			m_holder.tv_pch = (TextView) rowView.findViewById(R.id.pchange);
			
			// The holder rides on the row, so a recycled row skips the findViewById lookups.
			rowView.setTag(m_holder);
			
		} else {
			
			rowView = convertView;
			m_holder = (ViewHolder) rowView.getTag();
		}

		StockName stkName = values.get(position);
		String[] obj_code = stkName.code.split(":");
		
		m_holder.tv_scode.setText(obj_code[0]);
		m_holder.tv_lastp.setText(String.format("%.02f",stkName.lastprice));
		// The percentage is concatenated without formatting, so its digits follow the float's
		// string form; e.g. 1.5f gives "1.5%".
		String pchval = stkName.pchange + "%";
		String chval = String.format("%.02f", stkName.change) ;
		
		RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) m_holder.tv_pch.getLayoutParams();
		RelativeLayout.LayoutParams lpg = (RelativeLayout.LayoutParams) m_holder.tv_ch.getLayoutParams();
		// The longer text is pinned right, and the shorter aligns its left edge to it. Passing 0
		// clears a rule kept on a recycled row.
		if(pchval.length() >= chval.length()){
			// E.g. "1.5%" (4 chars) and "0.75" (4): because the test is >=, the percentage is
			// pinned right and the change aligns to it.
			lpc.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lpg.addRule(RelativeLayout.ALIGN_LEFT, R.id.pchange);
		}
        else{
			lpg.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lpc.addRule(RelativeLayout.ALIGN_LEFT, R.id.change);
			lpg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		m_holder.tv_pch.setLayoutParams(lpc);
		m_holder.tv_ch.setLayoutParams(lpg);
		
		// Zero counts as a rise and is shown green.
		if(stkName.change >= 0.0f)
		{
            m_holder.tv_lastp.setTextColor(context.getResources().getColor(R.color.dark_green));
			m_holder.tv_ch.setTextColor(context.getResources().getColor(R.color.dark_green));
			m_holder.tv_pch.setTextColor(context.getResources().getColor(R.color.dark_green));
		}
		else
		{
			m_holder.tv_lastp.setTextColor(context.getResources().getColor(R.color.dark_red));
			m_holder.tv_ch.setTextColor(context.getResources().getColor(R.color.dark_red));
			m_holder.tv_pch.setTextColor(context.getResources().getColor(R.color.dark_red));
			
		}
		m_holder.tv_ch.setText(chval);			
		m_holder.tv_pch.setText(pchval);
		return rowView;
	}
	
}
