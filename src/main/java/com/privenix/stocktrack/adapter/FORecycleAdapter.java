/*
 * Feeds a RecyclerView with futures and options rows read from a Cursor, one card per row in a
 * SuperSLIM grid. Binding moves the single shared cursor to each position and copies its columns
 * into the holder's views, so any code that reads the cursor afterwards must move it first.
 * Selection is kept as a set of adapter positions: toggleSelection flips them and getSelectedItems
 * maps them back to "_id" values. Clicks go to the registered OnItemClickListener with the cursor
 * and the position from the holder's last bind. New data goes in through changeCursor, which
 * closes the previous cursor.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stocktrack.R;

import java.util.ArrayList;
import java.util.List;

public class FORecycleAdapter extends RecyclerView.Adapter<FORecycleAdapter.ViewHolder> {

	/**
	 * Shared read position: onBindViewHolder and getSelectedItems both move it, so after either
	 * call it sits on whatever row was visited last.
	 */
	private Cursor cursor;
	private Context context;
	/**
	 * Keys are adapter positions, not row ids. Only true values are stored, because
	 * toggleSelection deletes a key instead of writing false.
	 */
	private SparseBooleanArray selectedItems;
	private SharedPreferences sharedPref;

	/**
	 * The handler receives the adapter's own cursor, not one already moved to the clicked row, so
	 * it must call moveToPosition with the given position before reading columns.
	 */
	public interface OnItemClickListener {
		 void onItemClick(Cursor cursor,View view,  int position);
	}
	OnItemClickListener mItemClickListener;

	public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	public FORecycleAdapter(Context context,final Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
		selectedItems = new SparseBooleanArray();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The old cursor is closed after the swap, so nothing else may use it once this returns. A
	 * null argument leaves the adapter with zero rows.
	 */
	public void changeCursor(Cursor cursor) {
		Cursor old = this.cursor;
		this.cursor = cursor;
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Code and name take the first colour; last price and both change fields take the second, so
	 * the gain or loss colour covers every price figure.
	 */
	private void bkColor(ViewHolder holder, final int color_name, final int color_change)
	{
		holder.tv_scode.setTextColor(context.getResources().getColor(color_name));
		holder.tv_name.setTextColor(context.getResources().getColor(color_name));
		holder.tv_lastp.setTextColor(context.getResources().getColor(color_change));
		holder.tv_pch.setTextColor(context.getResources().getColor(color_change));
		holder.tv_ch.setTextColor(context.getResources().getColor(color_change));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(
				parent.getContext()).inflate(R.layout.compact_foitem, parent, false);
		return new ViewHolder(view,viewType);
	}

	/**
	 * The view's selected state is set at once for immediate feedback. notifyItemChanged then
	 * rebinds the row, and onBindViewHolder reapplies the same state from selectedItems.
	 */
	public void toggleSelection(View view, int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
			view.setSelected(false);
		} else {
			selectedItems.put(pos, true);
			view.setSelected(true);
		}
		notifyItemChanged(pos);
	}

	/**
	 * Returns the "_id" of each selected row in ascending position order, since SparseBooleanArray
	 * keeps its keys sorted. This moves the shared cursor, so later readers must reposition it. An
	 * empty or null cursor gives an empty list even if positions are still marked.
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> list = new ArrayList<>(selectedItems.size());
		if(cursor != null && cursor.getCount()>0)
		{
			for (int i = 0; i < selectedItems.size(); ++i) {
				cursor.moveToPosition(selectedItems.keyAt(i));
				
				list.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
		}
		return list;
	}

	/**
	 * notifyDataSetChanged rebinds every row, so no view keeps its selected look after the set is
	 * emptied.
	 */
	public void clearSelections() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, int postion) {

		// Stored before the null check, so a click on this holder still reports the position it
		// was last bound to.
		holder.postion = postion;

		if(this.cursor==null)
			return;

		cursor.moveToPosition(postion);
		String code = cursor.getString(cursor.getColumnIndex("code"));
		String compname = cursor.getString(cursor.getColumnIndex("compname"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String expiry = cursor.getString(cursor.getColumnIndex("foexpiry"));
		String opttype = cursor.getString(cursor.getColumnIndex("optiontype"));
		String strike = cursor.getString(cursor.getColumnIndex("strikeprice"));
		float lastprice = cursor.getFloat(cursor.getColumnIndex("lastprice"));
		float pchange = cursor.getFloat(cursor.getColumnIndex("pchange"));
		float change = cursor.getFloat(cursor.getColumnIndex("change"));
		
		holder.itemView.setSelected(selectedItems.get(postion, false));

		final com.tonicartos.superslim.GridSLM.LayoutParams lp = new com.tonicartos.superslim.GridSLM.LayoutParams(
				holder.itemView.getLayoutParams());

		// Only the part before the first colon is shown, e.g. "ABC:XYZ" shows "ABC"; a code with
		// no colon is shown whole.
		String scode = code.split(":")[0];
		String fotype = "";
		// Options show expiry, option type and strike joined by hyphens, e.g. "EXP", "CE" and
		// "500" give "EXP-CE-500". Every other type is shown as a future, "EXP-Fut".
		if(type.equals("STOCKOPTIONS") || type.equals("INDEXOPTIONS"))
			fotype = expiry + "-" + opttype + "-" + strike;
		else
			fotype = expiry + "-Fut";

		holder.tv_scode.setText(scode);
		holder.tv_fotype.setText(fotype);
		holder.tv_name.setText(compname);
		holder.tv_lastp.setText(String.format("%.2f", lastprice));
		
		String pch = String.format("%.2f", pchange) + "%";
		String ch = String.format("%.2f", change);
		
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)holder.tv_pch.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)holder.tv_ch.getLayoutParams();
		
		// The longer string is pinned to the parent's right edge and the shorter one aligns its
		// left edge to it, so both start at the same x. For example, "1.25%" (5 chars) against
		// "-12.50" (6) pins the change field. Passing 0 clears the rules a recycled holder kept
		// from an earlier bind.
		if(pch.length()>= ch.length())
		{
			lp1.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp2.addRule(RelativeLayout.ALIGN_LEFT, R.id.pchange);
		}
		else
		{
			lp2.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp1.addRule(RelativeLayout.ALIGN_LEFT, R.id.change);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		holder.tv_pch.setLayoutParams(lp1);
		holder.tv_ch.setLayoutParams(lp2);

		holder.tv_pch.setText(pch);
		holder.tv_ch.setText(ch);
		
		// A change of exactly 0 counts as a gain and gets the green figures. Both branches reset
		// the background to white, so a recycled row never keeps another colour.
		if(change>=0)
		{
			bkColor(holder, R.color.dark_grey, R.color.dark_green);			
			holder.rl_stock_item.setBackgroundColor(this.context.getResources().getColor(R.color.white));
		}
		else
		{
			bkColor(holder, R.color.dark_grey, R.color.dark_red);			
			holder.rl_stock_item.setBackgroundColor(this.context.getResources().getColor(R.color.white));
		}

		// Every item is put in one grid section starting at position 0, with the column width
		// taken in pixels from the grid_column_width dimension.
		lp.setFirstPosition(0);
		lp.setSlm(com.tonicartos.superslim.GridSLM.ID);
		int width = this.context.getResources().getDimensionPixelSize(R.dimen.grid_column_width);
		lp.setColumnWidth(width);
		holder.itemView.setLayoutParams(lp);
	}

	@Override
	public int getItemCount() {

		// A null cursor reports zero rows, so the list stays empty until changeCursor supplies
		// data.
		return (cursor != null) ?
				cursor.getCount() :
				0;
	}

	@Override
	public long getItemId(int position) {
		// Defers to RecyclerView, which returns NO_ID, so rows have no stable ids.
		return super.getItemId(position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

		TextView tv_scode;
		TextView tv_lastp;
		TextView tv_ch;
		TextView tv_pch;
		TextView tv_name;
		TextView tv_fotype;
		RelativeLayout rl_stock_item;
		int postion;

		public ViewHolder(View itemView,final int viewtype) {
			super(itemView);
			tv_scode = (TextView) itemView.findViewById(R.id.stock_code);
			tv_lastp = (TextView) itemView.findViewById(R.id.last_price);
			tv_ch = (TextView) itemView.findViewById(R.id.change);
			tv_pch = (TextView) itemView.findViewById(R.id.pchange);
			tv_name = (TextView) itemView.findViewById(R.id.compname);
			tv_fotype = (TextView) itemView.findViewById(R.id.fotype);
			rl_stock_item = (RelativeLayout) itemView.findViewById(R.id.layout_stock_item);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// Nothing happens until setOnItemClickListener has been called. The position is the
			// one saved by the last bind and is not recomputed here.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(cursor, v,this.postion);
			}
		}
	}
}
