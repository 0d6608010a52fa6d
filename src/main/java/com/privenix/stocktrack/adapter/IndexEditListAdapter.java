/*
 * Lists indices from a Cursor as checkboxes whose starting state comes from the "view" column: 0
 * means unchecked and any other value checked. The states live in itemChecked, which user clicks
 * update and IsItemChecked reads. Callers collect the user's choices by position once editing is
 * done.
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

public class IndexEditListAdapter extends SimpleCursorAdapter
{
	private Context context;
	private Cursor c;

	private ArrayList<String> list = new ArrayList<String>();

	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	public IndexEditListAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		this.c = c;
		this.context = context;

		// Reads every row once, so itemChecked holds one entry per cursor row at construction
		// time. Rows added to the cursor later have no entry.
		for (int i = 0; i < this.c.getCount(); i++)
		{
			this.c.moveToPosition(i);
			if(c.getInt(c.getColumnIndex("view")) == 0)
				itemChecked.add(i, false);
			else
				itemChecked.add(i, true);
		}
	}

	public Boolean IsItemChecked(int position)
	{
		return itemChecked.get(position);
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent)
	{
		View v = inView;
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.stock_list_item, null);
		}

		final CheckBox cBox = (CheckBox) v.findViewById(R.id.list_checkbox);
		c.moveToPosition(pos);
		cBox.setText(c.getString(c.getColumnIndex("indexname")));

		// Set from itemChecked on every call, because a recycled row may still show another
		// position's check state.
		if(itemChecked.get(pos))
			cBox.setChecked(true);
		else
			cBox.setChecked(false);

		// Replaces any listener left from the view's earlier position. isChecked already holds the
		// new state when onClick runs.
		cBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cBox.isChecked())
					itemChecked.set(pos, true);
				else if (!cBox.isChecked())
					itemChecked.set(pos, false);

			}
		});

		return v;

	}

}
