/*
 * Backs a list view of commodities in which some positions are separators rather than priced rows.
 * The separator set holds the positions drawn with the separator layout, and every other position
 * gets a row with code, last price and change. Each row type inflates its own layout and keeps a
 * holder in the view tag. Recycled views are matched to their type through getItemViewType and
 * getViewTypeCount. Both the list and the separator set can be replaced after construction.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privenix.stockdata.model.Commodity;
import com.privenix.stocktrack.AppResources;

import java.util.List;
import java.util.TreeSet;

public class CommodityListAdapterv2 extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Holds positions, not items, that are drawn as separators; a position is looked up both here
     * and in values.
     */
    private TreeSet m_sep_set;

    private ViewHolder m_holder;
    private Context context;
    private List<Commodity> values;
    private LayoutInflater mInflater;

    public CommodityListAdapterv2(Context context, int resource, List<Commodity> values,  TreeSet sep_set) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.values = values;
        m_sep_set = sep_set;
    }

    /**
     * Replaces the list reference only; this method sends no change notification and leaves the
     * separator positions as they are.
     */
    public void addListItem( List<Commodity> values ){
        this.values = values;
    }

    public void addSeperator( TreeSet sep_set){
        this.m_sep_set = sep_set;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Commodity getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return m_sep_set.contains(position)? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        Commodity commodity = values.get(position);
        // Separator holders fill only tv_scode and leave the other fields null, which is why the
        // price writes below run only for TYPE_ITEM.
        if( view == null ){
            m_holder = new ViewHolder();
            switch( type ){
                case TYPE_ITEM:
                    view = mInflater.inflate(AppResources.layout.world_index_item,null);
                    m_holder.tv_scode = view.findViewById(AppResources.id.tv_name);
                    m_holder.tv_lastp = view.findViewById(AppResources.id.tv_lastprice);
                    m_holder.tv_ch = view.findViewById(AppResources.id.tv_change);
                    break;
                case TYPE_SEPARATOR:
                    view = mInflater.inflate(AppResources.layout.sep_list_item, null);
                    m_holder.tv_scode = view.findViewById(AppResources.id.sep_name);
                    break;
            }
            view.setTag(m_holder);
        }
        else{
            m_holder = (ViewHolder) view.getTag();
        }

        m_holder.tv_scode.setText(commodity.code);
        if( type == TYPE_ITEM) {
            m_holder.tv_lastp.setText(String.format("%.2f", commodity.lastprice));
            // With change 1.5 and pchange 0.75 this reads "1.50 (0.75%)".
            String change = String.format("%.2f", commodity.change) + " (" + String.format("%.2f", commodity.pchange) + "%" + ")";
            m_holder.tv_ch.setText(change);
            // Green when either value is zero or above; red only when both are negative, e.g.
            // change -0.5 with pchange -1.2.
            if( commodity.pchange >= 0 || commodity.change >= 0 ){
                m_holder.tv_lastp.setTextColor(ContextCompat.getColor(context, AppResources.color.dark_green));
                m_holder.tv_ch.setTextColor(ContextCompat.getColor(context, AppResources.color.dark_green));
            }
            else{
                m_holder.tv_lastp.setTextColor(ContextCompat.getColor(context, AppResources.color.dark_red));
                m_holder.tv_ch.setTextColor(ContextCompat.getColor(context, AppResources.color.dark_red));
            }
        }
        return view;
    }

    private class ViewHolder{
        TextView tv_ch;
        TextView tv_lastp;
        TextView tv_scode;
    }
}
