/*
 * Lists RSS news items by title, optionally with a formatted publication time; show_date makes
 * that choice once for the whole adapter. Each row's views are cached in a holder kept in the
 * view's tag. Count and items read the constructor's list directly.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stocktrack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends ArrayAdapter<RSSNewsData> {

    private List<RSSNewsData> values;
    private Context context;
    private ViewHolder m_holder;
    /**
     * The pattern gives 12-hour time with AM/PM, then day, short month name and four-digit year,
     * in US English whatever the device locale.
     */
    DateFormat df = new SimpleDateFormat("hh:mm a d MMM yyyy",Locale.US);
    private boolean show_date;

    public NewsListAdapter(final Context ctx, final int layout_id, List<RSSNewsData> data_list, boolean show_date) {
        super(ctx, layout_id,data_list);
        this.context = ctx;
        this.values = data_list;
        this.show_date = show_date;
    }


    @Override
    public int getCount() {
        return this.values.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.news_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_title = (TextView) view.findViewById(R.id.news_title);
            m_holder.tv_date = (TextView) view.findViewById(R.id.news_date);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        final RSSNewsData data = values.get(position);

        m_holder.tv_title.setText(data.title);
        // Without dates, the date view is set to GONE so it takes no space, and the title gets
        // padding of 2, 10, 2, 2 pixels (left, top, right, bottom).
        if(show_date)
            m_holder.tv_date.setText(df.format(data.pub_date));
        else {
            m_holder.tv_date.setVisibility(View.GONE);
            m_holder.tv_title.setPadding(2,10,2,2);
        }

        return view;
    }

    @Override
    public RSSNewsData getItem(final int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // All rows report id 0.
        return 0;
    }


    private class ViewHolder {
        TextView tv_title;
        TextView tv_date;
    }
}
