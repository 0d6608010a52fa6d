/*
 * Shows each StockExDateInfo as a row with the company name joined to its record date, plus a
 * second text with the purpose. Inflated rows keep their two text views in a holder in the view
 * tag, so reused rows skip the lookups.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stocktrack.AppResources;

import java.util.List;

/*
 * Adapter to show  the dividend details
 */
public class DivListAdapter extends ArrayAdapter<StockExDateInfo> {

    private ViewHolder m_holder;
    private Context context;
    private List<StockExDateInfo> values;

    public DivListAdapter(Context context, int resource, List<StockExDateInfo> values) {
        super(context,resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public StockExDateInfo getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is built only when no recycled view is offered; otherwise the holder from its
        // tag is reused.
        if( view == null ){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.layout.div_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_compname = view.findViewById(AppResources.id.compname);
            m_holder.tv_purpose = view.findViewById(AppResources.id.purpose);
            view.setTag(m_holder);
        }
        else {
            m_holder = (ViewHolder) view.getTag();
        }

        StockExDateInfo sinfo = values.get(position);
        // E.g. compname "ABC" and recdate "X" give "ABC - Record date: X"; a null field shows as
        // "null".
        m_holder.tv_compname.setText(sinfo.compname + " - Record date: "+sinfo.recdate);
        m_holder.tv_purpose.setText(sinfo.purpose);

        return view;
    }

    private class ViewHolder{

        TextView tv_compname;
        TextView tv_purpose;

    }
}
