/*
 * Feeds a sectioned stock list to a RecyclerView laid out with SuperSLIM. A set of list positions
 * marks which StockName entries are section headers; the rest are stock rows. getItemViewType
 * checks that set, onCreateViewHolder inflates the matching header or stock layout, and
 * onBindViewHolder fills the texts and attaches GridSLM layout params that tie each row to the
 * header at or above it. resetData swaps the list and the header set together, so the two must
 * describe the same positions. Clicks on stock rows reach an optional listener, and header clicks
 * are dropped.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.R;
import com.tonicartos.superslim.GridSLM;

import java.util.List;
import java.util.TreeSet;

public class RecycleAdapter extends RecyclerView.Adapter {
	private List<StockName> values;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;

    /**
     * Holds the positions within values that are headers. It is iterated in ascending order to
     * find each row's section and must hold at least one position, because first() is called on
     * every bind.
     */
    private TreeSet<Integer> m_sep_set;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView tv_scode;
        TextView tv_lastp;
        TextView tv_ch;
        TextView tv_pch;
        RelativeLayout rl_stock_item;
        TextView tv_name;

        /**
         * Only the views of the inflated layout are looked up, so content holders leave tv_name
         * null and header holders leave the stock fields null.
         */
        public ViewHolder(View v, int vtype) {
            super(v);
            if(vtype == VIEW_TYPE_CONTENT) {
                tv_scode = (TextView) v.findViewById(R.id.stock_code);
                tv_lastp = (TextView) v.findViewById(R.id.last_price);
                tv_ch = (TextView) v.findViewById(R.id.change);
                tv_pch = (TextView) v.findViewById(R.id.pchange);
                rl_stock_item = (RelativeLayout) v.findViewById(R.id.layout_stock_item);
            }
            else {
                tv_name = (TextView) v.findViewById(R.id.sep_name);
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            if (mItemClickListener != null) {
                // Header rows are ignored; a content row passes its StockName and adapter position
                // to the listener.
                if (getItemViewType() == VIEW_TYPE_CONTENT) {
                    mItemClickListener.onItemClick(values.get(getPosition()), v, getPosition());
                }
            }
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(StockName item, View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called, and clicks do nothing while it is null.
     */
    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public RecycleAdapter(Context context, List<StockName> values, TreeSet sep_set) {
        this.context = context;
        this.m_sep_set = sep_set;
        this.values = values;
    }

    /**
     * Called only for content rows, whose tv_name is null, so the null check guards the header
     * field.
     */
    private void bkColor(ViewHolder holder, int scodeclr, int chclr){
        holder.tv_scode.setTextColor(context.getResources().getColor(scodeclr));
        if(holder.tv_name != null)
            holder.tv_name.setTextColor(context.getResources().getColor(scodeclr));
        holder.tv_lastp.setTextColor(context.getResources().getColor(chclr));
        holder.tv_pch.setTextColor(context.getResources().getColor(chclr));
        holder.tv_ch.setTextColor(context.getResources().getColor(chclr));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if ( viewType == VIEW_TYPE_HEADER ) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_header_item, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stock_item, parent, false);
        }
        return new ViewHolder(itemView, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Casts to this adapter's holder and delegates to the typed overload below.
        onBindViewHolder ((ViewHolder)holder, position);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        StockName item = values.get(position);
        // Get element from position at given position
        // Replace item contents with item
        View itemView = holder.itemView;
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        if(getItemViewType(position) == VIEW_TYPE_HEADER) {
            // Header rows show the whole code; stock rows show only the part before the first ':'.
            String hd_name = item.code;
            holder.tv_name.setText(hd_name);
            lp.headerDisplay = 1;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else {
            String[] obj_code = item.code.split(":");
            holder.tv_scode.setText(obj_code[0]);
            holder.tv_lastp.setText(String.format("%.02f",item.lastprice));
            String pchval = String.format("%.02f",item.pchange) + "%";
            String chval = String.format("%.02f", item.change) ;
            RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) holder.tv_pch.getLayoutParams();
            RelativeLayout.LayoutParams lpg = (RelativeLayout.LayoutParams) holder.tv_ch.getLayoutParams();
            // The longer of the two strings is pinned to the parent's right edge and the shorter
            // aligns its left edge to it. E.g. "-1.25%" (6 chars) against "-0.50" (5) pins the
            // percentage right.
            if(pchval.length() >= chval.length()){
                // A value of 0 removes a rule left over from a recycled view.
                lpc.addRule(RelativeLayout.ALIGN_LEFT, 0);
                lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lpg.addRule(RelativeLayout.ALIGN_LEFT, R.id.pchange);
            }
            else{
                lpg.addRule(RelativeLayout.ALIGN_LEFT, 0);
                lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lpc.addRule(RelativeLayout.ALIGN_LEFT, R.id.change);
                lpg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            holder.tv_pch.setLayoutParams(lpc);
            holder.tv_ch.setLayoutParams(lpg);
            holder.tv_pch.setText(pchval);
            holder.tv_ch.setText(chval);
            // A non-negative change uses green value texts and a negative one red; the code stays
            // dark grey and the background white either way.
            if(item.change >= 0.0f) {
                bkColor(holder, R.color.dark_grey, R.color.dark_green);
                holder.rl_stock_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            else {
                bkColor(holder, R.color.dark_grey, R.color.dark_red);
                holder.rl_stock_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        if ( getItemViewType(position) == VIEW_TYPE_HEADER ) {
            lp.setSlm(GridSLM.ID);
            lp.headerEndMarginIsAuto = true;
            lp.headerStartMarginIsAuto = true;
            // The column width comes from the grid_column_width dimension resource.
            lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        }
        // Picks the largest header position not after this one. E.g. with headers {0, 5, 9} and
        // position 7, toppos becomes 0, then 5, and the loop stops at 9, giving 5. A position
        // before every header keeps the first header.
        int toppos = m_sep_set.first();

        // Figure out which header this view should be grouped under.
        for (int pos : m_sep_set) {
            if (pos > position) {
                // This header is beyond the current view.
                break;
            }
            toppos = pos;
        }
        lp.setFirstPosition(toppos);
        itemView.setLayoutParams(lp);
    }

    // Return the number of items (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it is in the separator set.
        return m_sep_set.contains(position) ?
                VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

	/**
	 * Both the list and the header positions are replaced before the notify, so rebinding sees a
	 * matching pair.
	 */
	public void resetData(List<StockName> values, TreeSet sep_set) {
	    this.values = values;
        m_sep_set = sep_set;
	    // notify the adapter that whole data set has changed
	    notifyDataSetChanged();
	}
}
