/*
 * Lists the codes from a cursor as checkboxes and records which rows the user has ticked, for a
 * caller to read back by position through IsItemChecked. The checked flags start false, one per
 * cursor row at construction, and are updated by click listeners set in getView.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.privenix.stocktrack.R;

import java.util.ArrayList;

public class StockDeleteListAdapter extends SimpleCursorAdapter {

	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Indexed by list position; its size is set by the cursor's row count at construction.
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	private Context context;
	private Cursor c;

	public StockDeleteListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		this.c = c;
		this.context = context;

		for (int i = 0; i < this.c.getCount(); ++i)
		{
			itemChecked.add(i, false);
		}
	}
	
	public Boolean IsItemChecked(int position)
	{
		return itemChecked.get(position);
	}
	

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.stock_list_item, null);

		}

		final CheckBox cBox = (CheckBox) view.findViewById(R.id.list_checkbox);		
		// The shared cursor is moved to this row before its code column is read.
		c.moveToPosition(pos);
		cBox.setText( c.getString( c.getColumnIndex("code")) );		
		// A recycled checkbox shows this row's recorded state, not its last row's.
		cBox.setChecked(itemChecked.get(pos));


		// A new listener is set on every bind, so a recycled checkbox writes to the row it
		// currently shows.
		cBox.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				if( cBox.isChecked() )
				{
					itemChecked.set(pos, true);
				}
				else if( cBox.isChecked() == false )
				{
					itemChecked.set(pos, false);
				}
				
			}
			
			
		});
		
		return view;
	}

}
