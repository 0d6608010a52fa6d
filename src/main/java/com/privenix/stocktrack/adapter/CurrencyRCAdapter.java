/*
 * Binds equity items to a RecyclerView that uses GridSLM layout params from the superslim library.
 * Positions in the separator set are section headers, and all other positions are quote cells.
 * onCreateViewHolder picks the header or content layout from getItemViewType, and the holder looks
 * up the views for that type. onBindViewHolder writes the texts, then gives each view grid params
 * that name the header position of its section. Clicks on content cells go to the registered
 * listener with the item and its position, and resetData replaces the items and separator set
 * together, then refreshes the whole list.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stocktrack.AppResources;

import java.util.List;
import java.util.TreeSet;

public class CurrencyRCAdapter extends RecyclerView.Adapter<CurrencyRCAdapter.ViewHolder>{

    /**
     * Optional; clicks are dropped while it is null.
     */
    OnItemClickListener mItemClickListener;
    private Context context;
    private List<EqItem> values;
    /**
     * Header positions in sorted order; the section lookup in onBindViewHolder depends on that
     * order.
     */
    private TreeSet<Integer> m_sep_set;
    int theme = 0;
    /**
     * Layout used for content cells; headers always use the header layout.
     */
    int view_id = AppResources.layout.stock_item;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    public CurrencyRCAdapter( Context context,  List<EqItem> values, TreeSet sep_set){
        super();
        this.context = context;
        m_sep_set = sep_set;
        this.values = values;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener ){
        mItemClickListener = listener;
    }

    /**
     * Replaces items and header positions together and redraws every row, so the two stay in step.
     */
    public void resetData(List<EqItem> values, TreeSet hSet){
        this.values = values;
        m_sep_set = hSet;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public int getItemViewType(int position) {
        if( m_sep_set.size() == 0 )
            return VIEW_TYPE_CONTENT;
        return m_sep_set.contains(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if( viewType == VIEW_TYPE_HEADER){
            itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.recycle_header_item,parent,false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(view_id, parent, false);
        }
        return new ViewHolder( itemView, viewType );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EqItem e = values.get(position);
        View itemView = holder.itemView;
        // Wraps the view's current layout params in grid params, which are set back on the view at
        // the end of this method.
        final com.tonicartos.superslim.GridSLM.LayoutParams slm = new com.tonicartos.superslim.GridSLM.LayoutParams(
                itemView.getLayoutParams() );
        int type = getItemViewType(position);

        if( type == VIEW_TYPE_CONTENT){
            // Only the text before the first colon is shown.
            String [] temp = e.info.code.split(":");
            holder.tv_scode.setText(temp[0]);
            // Price and change use four decimals and percent change two, e.g. change 0.0012 and
            // pChange 1.5 give "0.0012" and "1.50%".
            holder.tv_lastp.setText(String.format("%.4f", e.quote.lastPrice));
            String pimpact = String.format("%.2f", e.quote.pChange)+"%";
            String chimpact = String.format("%.4f", e.quote.change);
            // Place the longer of the two texts at the right edge
            RelativeLayout.LayoutParams pchParams = (RelativeLayout.LayoutParams)holder.tv_pch.getLayoutParams();
            RelativeLayout.LayoutParams chParams = (RelativeLayout.LayoutParams)holder.tv_ch.getLayoutParams();
            // If the percent text is longer, it takes the right edge and the change text aligns to
            // its left; otherwise the roles swap. With "1.50%" (5 chars) against "0.0012" (6
            // chars), the else branch runs. Passing 0 to addRule clears a rule left by a recycled
            // holder.
            if( pimpact.length() > chimpact.length() ) {
                pchParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                pchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                chParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                chParams.addRule(RelativeLayout.ALIGN_LEFT, AppResources.id.pchange);
            }

            else{
                chParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                pchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                pchParams.addRule(RelativeLayout.ALIGN_LEFT,AppResources.id.change);
                chParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }
            holder.tv_pch.setLayoutParams(pchParams);
            holder.tv_ch.setLayoutParams(chParams);
            holder.tv_pch.setText(pimpact);
            holder.tv_ch.setText(chimpact);

            // Green for a rise, red for a fall
            if( e.quote.pChange >= 0 ){
                bkColor( holder, AppResources.color.dark_grey, AppResources.color.dark_green);
            }
            else{
                bkColor( holder, AppResources.color.dark_grey, AppResources.color.dark_red);
            }
        }
        else{
            holder.tv_name.setText(e.info.code);
            // Only header views get headerDisplay set, and they take the full parent width.
            slm.headerDisplay = 1;
            slm.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        slm.setSlm( com.tonicartos.superslim.GridSLM.ID );
        slm.headerEndMarginIsAuto = true;
        slm.headerStartMarginIsAuto = true;
        slm.setColumnWidth(context.getResources().getDimensionPixelSize(AppResources.dimen.grid_column_width));

        if( this.getItemViewType(position) == VIEW_TYPE_HEADER ) {
            slm.setColumnWidth(context.getResources().getDimensionPixelSize(AppResources.dimen.grid_column_width));
        }
        // Find the header position of the section this item belongs to
        int headerRef = 0;
        if( m_sep_set.size() != 0 ) {
            headerRef = m_sep_set.first();
            // Walks the sorted set upward and keeps the last header at or before position, e.g.
            // headers {0, 5, 12} and position 7 give 5. A position before the first header keeps
            // the first header.
            for (int i : m_sep_set) {
                if (i <= position) {
                    headerRef = i;
                } else {
                    break;
                }
            }
        }

        // Every view in a section, its header included, gets the same first position.
        slm.setFirstPosition(headerRef);

        itemView.setLayoutParams(slm);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rl_stock_item;
        TextView tv_scode;
        TextView tv_lastp;
        TextView tv_ch;
        TextView tv_pch;
        TextView tv_name;
        public ViewHolder(View v, int view_type) {
            super(v);
            if( view_type == VIEW_TYPE_CONTENT ){
                // Content holders also look up the name and layout views; header holders fill only
                // tv_name, so the other fields stay null for them.
                tv_scode = v.findViewById(AppResources.id.stock_code);
                tv_lastp = v.findViewById(AppResources.id.last_price);
                tv_ch = v.findViewById(AppResources.id.change);
                tv_pch = v.findViewById(AppResources.id.pchange);
                tv_name = v.findViewById(AppResources.id.compname);
                rl_stock_item = v.findViewById(AppResources.id.layout_stock_item);
            }
            else{
                tv_name =  v.findViewById(AppResources.id.sep_name);
            }
            // Every holder listens for clicks, but onClick forwards only content cells.
            v.setOnClickListener( this );
        }

        @Override
        public void onClick(View v) {
            if( mItemClickListener != null && getItemViewType() == VIEW_TYPE_CONTENT){
                // The position is read when the click happens, not when the holder was bound.
                mItemClickListener.onItemClick(values.get(getPosition()), v, getPosition());
            }
        }
    }

    public static interface OnItemClickListener{
        public void onItemClick( EqItem e, View v, int pos );
    }

    /**
     * Sets the colour given as fgc on the price, percent and change texts.
     */
    private void bkColor( ViewHolder h, int bkc, int fgc){
        h.tv_lastp.setTextColor(ContextCompat.getColor(context, fgc));
        h.tv_pch.setTextColor(ContextCompat.getColor(context, fgc));
        h.tv_ch.setTextColor(ContextCompat.getColor(context, fgc));
    }
}
