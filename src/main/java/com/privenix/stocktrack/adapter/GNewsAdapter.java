/*
 * Shows news items in a ListView, each row giving the title of the item's first entry as plain
 * text, plus that entry's date string. Rows are recycled through a holder stored in the view's
 * tag, so findViewById runs only when a row is first inflated. Count and items are read straight
 * from the list passed to the constructor.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.google.GNewsItem;
import com.privenix.stocktrack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GNewsAdapter extends ArrayAdapter<GNewsItem> {

    private List<GNewsItem> values;
    private Context context;
    /**
     * Holds the holder of the row most recently built or reused. getView reassigns it on each call
     * before using it.
     */
    private ViewHolder m_holder;
    DateFormat df = new SimpleDateFormat("MMM d,  yyyy",Locale.US);

    public GNewsAdapter(final Context ctx, final int layout_id, List<GNewsItem> data_list) {
        super(ctx, layout_id,data_list);
        this.context = ctx;
        this.values = data_list;
    }


    @Override
    public int getCount() {
        // Reads the same list instance that was handed to the constructor, so the row count is
        // that list's size at call time.
        return this.values.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gnews_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_title = (TextView) view.findViewById(R.id.news_title);
            m_holder.tv_date = (TextView) view.findViewById(R.id.news_date);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        final GNewsItem data = values.get(position);

        // Rows with id "-1", or whose first entry has an empty sp, show no text. Other rows
        // need data.a to hold at least one entry. Html.fromHtml drops markup and decodes entities
        // in the title.
        if (data.id.compareTo("-1") != 0 && !data.a.get(0).sp.isEmpty()) {
            m_holder.tv_title.setText(Html.fromHtml(data.a.get(0).t).toString());
            m_holder.tv_date.setText(data.a.get(0).d);
        } else {
            m_holder.tv_title.setText("");
            m_holder.tv_date.setText("");
        }
        return view;
    }

    @Override
    public GNewsItem getItem(final int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    private class ViewHolder {
        TextView tv_title;
        TextView tv_date;
    }
}
