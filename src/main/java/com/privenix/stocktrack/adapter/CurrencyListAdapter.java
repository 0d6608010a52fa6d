/*
 * Fills currency rows in a list from StockName values, showing the part of the code before the
 * first colon, the last price, the change and the percent change. Views are inflated once and
 * reused through a holder kept in the view tag. Each bind sets every text and colour, so a
 * recycled row carries nothing over from its earlier item.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.AppResources;

import java.util.List;

public class CurrencyListAdapter extends ArrayAdapter<StockName> {

    private ViewHolder m_holder;
    private Context context;
    private List<StockName> values;

    public CurrencyListAdapter(Context context, int resource, List<StockName> values) {
        super(context,resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        if( view == null ){
            // Rows are inflated without a parent, so the root layout parameters of the item layout
            // are not applied.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.layout.curr_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_ccode = view.findViewById(AppResources.id.tv_currency_name);
            m_holder.tv_currency_price = view.findViewById(AppResources.id.tv_currency_price);
            m_holder.tv_ch = view.findViewById(AppResources.id.tv_change);
            m_holder.tv_pch = view.findViewById(AppResources.id.tv_pchange);
            view.setTag(m_holder);
        }
        else {
            m_holder = (ViewHolder) view.getTag();
        }
        StockName c = values.get(position);
        // Only the text before the first colon is shown, e.g. "AB:CD" gives "AB"; a code with no
        // colon is shown whole.
        String[] temp = c.code.split(":");
        m_holder.tv_ccode.setText(temp[0]);
        // Two decimals in the default locale, e.g. 1.2345 becomes "1.23".
        m_holder.tv_currency_price.setText(String.format("%.02f", c.lastprice));
        m_holder.tv_ch.setText(String.format("%.02f",c.change));
        m_holder.tv_pch.setText(String.format("%.02f",c.pchange)+"%");
        // The sign of the absolute change alone sets the colour of all three texts, and zero
        // counts as a rise.
        if(c.change >= 0){
            m_holder.tv_currency_price.setTextColor(context.getResources().getColor(AppResources.color.dark_green));
            m_holder.tv_ch.setTextColor(context.getResources().getColor(AppResources.color.dark_green));
            m_holder.tv_pch.setTextColor(context.getResources().getColor(AppResources.color.dark_green));
        }
        else{
            m_holder.tv_currency_price.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
            m_holder.tv_ch.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
            m_holder.tv_pch.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
        }

        return view;
    }

    private class ViewHolder{

        TextView tv_ccode;
        TextView tv_currency_price;
        TextView tv_ch;
        TextView tv_pch;

    }
}
