package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.FutureCommodity;
import com.privenix.stocktrack.AppResources;

import java.util.List;

/**
 * Adapter class for commodity list
 * <p>
 * This class inflates each layout that will be put in the list view
 * and set the corresponding values to each corresponding text view
 */
public class CommodityListAdapter extends ArrayAdapter<FutureCommodity> {

    /**
     * This holds the holder of the row bound last and is reassigned on every getView call, so it
     * is valid only within that call.
     */
    private ViewHolder m_holder;
    private Context context;
    private List<FutureCommodity> values;

    public CommodityListAdapter(Context context, int resource, List<FutureCommodity> values) {
        super(context,resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public FutureCommodity getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a new row is inflated and has its text views looked up; a recycled row carries its
        // ViewHolder in its tag.
        if( view == null ){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.layout.com_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_ccode = view.findViewById(AppResources.id.tv_com_name);
            m_holder.tv_last_price = view.findViewById(AppResources.id.tv_last_price);
            m_holder.tv_ch = view.findViewById(AppResources.id.tv_change);
            m_holder.tv_pch = view.findViewById(AppResources.id.tv_pchange);
            view.setTag(m_holder);
        }
        else {
            m_holder = (ViewHolder) view.getTag();
        }
        FutureCommodity future = values.get(position);
        try{
            // Only the first entry of future_list is shown. An empty or null list throws here and
            // is caught below, where the texts are cleared as on a new row.
            Commodity m = future.future_list.get(0);
            m_holder.tv_ccode.setText(m.code+"-"+m.expiry);
            m_holder.tv_last_price.setText(String.format("%.02f", m.lastprice));
            // We format the change value here with two decimals
            m_holder.tv_ch.setText(String.format("%.02f", m.change));
            // pchange is appended as it is, without rounding.
            m_holder.tv_pch.setText(m.pchange+"%");
            // A change of exactly zero counts as a rise and shows green.
            if(m.change >= 0){
                // If change value is positive than we change the text value to green
                m_holder.tv_last_price.setTextColor(context.getResources().getColor(AppResources.color.dark_green));
                m_holder.tv_ch.setTextColor(context.getResources().getColor(AppResources.color.dark_green));
                m_holder.tv_pch.setTextColor(context.getResources().getColor(AppResources.color.dark_green));

            }
            else{
                // If change value is negative than we change the text value to red
                m_holder.tv_last_price.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
                m_holder.tv_ch.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
                m_holder.tv_pch.setTextColor(context.getResources().getColor(AppResources.color.dark_red));
            }
        }
        catch(IndexOutOfBoundsException | NullPointerException e){
            // In case if there is not any data or data is null it will throw it and just return normal view
            m_holder.tv_ccode.setText("");
            m_holder.tv_last_price.setText("");
            m_holder.tv_ch.setText("");
            m_holder.tv_pch.setText("");
        }

        return view;
    }

    /**
     * Internal ViewHolder class
     * This class holds the view which will be put to the list layout
     */
    private class ViewHolder{

        TextView tv_ccode;
        TextView tv_last_price;
        TextView tv_ch;
        TextView tv_pch;

    }
}
