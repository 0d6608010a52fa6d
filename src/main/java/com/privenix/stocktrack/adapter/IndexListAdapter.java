/*
 * Shows index tiles with code, last price and percent change, shading each tile's background by
 * the sign and size of the change. A holder kept in each view's tag avoids repeated lookups when
 * rows are recycled. Count and items come straight from the list given to the constructor.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.R;

import java.util.List;

public class IndexListAdapter extends ArrayAdapter<StockName> {

    private List<StockName> values;
    private Context context;
    private ViewHolder m_holder;

    public IndexListAdapter(final Context ctx, final int row_res,
                           final List<StockName> data_list) {
        super(ctx, row_res, data_list);
        this.context = ctx;
        this.values = data_list;
    }

    @Override
    public int getCount() {
        return this.values.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        StockName data;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.index_item, null);

            m_holder = new ViewHolder();
            m_holder.tv_scode = (TextView) view.findViewById(R.id.stock_code);
            m_holder.tv_lastp = (TextView) view.findViewById(R.id.last_price);
            m_holder.tv_pch = (TextView) view.findViewById(R.id.pchange);
            m_holder.layout =  (LinearLayout) view.findViewById(R.id.layout_stock_item);

            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        data = values.get(position);
        m_holder.tv_scode.setText(data.code);
        // %.02f gives two decimals in the default locale, e.g. 1234.5 becomes "1234.50".
        m_holder.tv_lastp.setText(String.format("%.02f",data.lastprice));

        String pchange_s = String.format("%.02f", data.pchange) + "%";

        // There are six bands: 2.5 gives green_high, 1.5 gives green_medium, and 0 up to 1
        // inclusive gives green_low; -0.5 gives red_low, -1.5 gives red_medium and -3 gives
        // red_high. Each bound falls to the milder band, so exactly 2 is green_medium and exactly
        // -1 is red_low.
        if(data.pchange>=0.00f) {
            if (data.pchange > 2)
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.green_high));
            else if (data.pchange > 1)
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.green_medium));
            else
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.green_low));
        }
        else {
            if (data.pchange < -2)
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.red_high));
            else if(data.pchange < -1)
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.red_medium));
            else
                m_holder.layout.setBackgroundColor(context.getResources().getColor(R.color.red_low));
        }

        m_holder.tv_pch.setText(pchange_s);
        return view;
    }

    @Override
    public StockName getItem(final int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }


    private class ViewHolder {
        TextView tv_scode;
        TextView tv_lastp;
        TextView tv_pch;
        LinearLayout layout;
    }
}
