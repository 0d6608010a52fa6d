/*
 * Adapts a list of StockName entries to a ListView whose rows use one of two layouts, quote rows
 * or separator rows, chosen by whether the row's position is in a TreeSet of separator positions.
 * addListItem and addSeperator replace the list and the set without notifying the view, so the
 * caller must call notifyDataSetChanged afterwards. getView recycles row views through a
 * ViewHolder stored as the view tag, and for quote rows prints price and change to two decimals,
 * coloured green or red.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.R;

import java.util.List;
import java.util.TreeSet;

public class WorldIndexListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Android expects view types numbered from 0 to count minus one, so the count is the highest
     * type plus one, here 2.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private List<StockName> values;
    /**
     * Holds the positions of separator rows; getItemViewType looks them up with a boxed int, so
     * the set must hold Integer values.
     */
    private TreeSet m_sep_set;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder m_holder;
    private Context context;

    public WorldIndexListAdapter(Context context, int textViewResourceId,
                           List<StockName> objects, TreeSet sep_set) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.values = objects;
        this.m_sep_set = sep_set;
    }

    public void addListItem(final List<StockName> item) {
        // The adapter keeps this list reference itself, so later changes made to the caller's list
        // appear after the next notify.
        this.values = item;
    }

    public void addSeperator(TreeSet sep_set) {
        this.m_sep_set = sep_set;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    private class ViewHolder {
        TextView tv_scode;
        TextView tv_lastp;
        TextView tv_ch;
    }

    @Override
    public StockName getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For a separator set {0, 4}, positions 0 and 4 get the separator layout and positions 1
        // to 3 get the quote layout.
        return m_sep_set.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);
        final StockName entry = values.get(position);

        // Because the type count and each row's type are reported, the ListView hands back only a
        // recycled view of this row's type, so only a fresh view needs inflating.
        if (convertView == null) {
            m_holder = new ViewHolder();
            switch(rowType){
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.world_index_item, null);
                    m_holder.tv_scode = (TextView)convertView.findViewById(R.id.tv_name);
                    m_holder.tv_lastp = (TextView)convertView.findViewById(R.id.tv_lastprice);
                    m_holder.tv_ch = (TextView)convertView.findViewById(R.id.tv_change);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.sep_list_item, null);
                    m_holder.tv_scode = (TextView)convertView.findViewById(R.id.sep_name);
                    break;
            }
            convertView.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) convertView.getTag();
        }

        // Separator rows fill only tv_scode and leave the holder's other fields null, which is why
        // the rest is limited to quote rows.
        m_holder.tv_scode.setText(entry.code);
        if(rowType==TYPE_ITEM) {
            m_holder.tv_lastp.setText(String.format("%.2f", entry.lastprice));
            // With change -3.2 and pchange -0.45 this builds "-3.20 (-0.45%)".
            String ch_s = String.format("%.2f", entry.change)
                    + " (" + String.format("%.2f", entry.pchange) + "%)";
            m_holder.tv_ch.setText(ch_s);
            // Red needs both values negative; change 0.00 with pchange -0.10 still shows green.
            if (entry.pchange >= 0 || entry.change >= 0) {
                m_holder.tv_lastp.setTextColor(ContextCompat.getColor(this.context, R.color.dark_green));
                m_holder.tv_ch.setTextColor(ContextCompat.getColor(this.context, R.color.dark_green));
            } else {
                m_holder.tv_lastp.setTextColor(ContextCompat.getColor(this.context, R.color.dark_red));
                m_holder.tv_ch.setTextColor(ContextCompat.getColor(this.context, R.color.dark_red));
            }
        }
        return convertView;
    }

}
