/*
 * Shows a list of news items, each row holding a headline and a creation-time text, and reuses
 * rows through a holder kept in each row's tag. getView converts the headline from HTML to plain
 * text and sets the creation time as the item supplies it.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stocktrack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StockNewsAdapter extends ArrayAdapter<StockNewsItem> {
	
	private Context context;
	private List<StockNewsItem> values;
	
	 private class ViewHolder
	 {
		 TextView tv_title;
		 TextView tv_date;
	 };
	 /**
	  * Points at the holder of the row being bound and is replaced on each getView call.
	  */
	 private ViewHolder m_holder;
     DateFormat df = new SimpleDateFormat("MMM d,  yyyy", Locale.US);
	
	public StockNewsAdapter(Context context, int resource, List<StockNewsItem> values)
	{
		super(context, resource, values);
		
		this.context = context;
		this.values = values;
	}
	
	public int getCount()
	{
		return values.size();
		
	}
	
	public StockNewsItem getItem(int position)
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
			
			rowView = inflater.inflate(R.layout.gnews_list_item, null);
			
			m_holder = new ViewHolder();
			
			m_holder.tv_title = (TextView) rowView.findViewById(R.id.news_title);
			m_holder.tv_date = (TextView) rowView.findViewById(R.id.news_date);
			
			rowView.setTag(m_holder);
			
		} else {
			
			rowView = convertView;
			m_holder = (ViewHolder) rowView.getTag();
		}
				
		StockNewsItem stkNews = values.get(position);
        // Html.fromHtml parses tags and entities in the headline, and toString keeps only the
        // text, dropping any styling.
        m_holder.tv_title.setText(Html.fromHtml(stkNews.getHeadline()).toString());
        // The creation time is shown exactly as the item returns it.
        m_holder.tv_date.setText(
                stkNews.getCreationTime()
        );

		return rowView;
	}
	
}
