/*
 * Shows a dialog listing stock watch records with a checkbox per row and deletes the checked ones
 * when Remove is pressed. The host activity must implement OnCompleteListener, which onAttach
 * checks, and it is told to refresh after each Remove. onCreateDialog gets the database helper,
 * then displayListView queries the records into a cursor kept in a field. The Remove handler maps
 * each cursor position to the adapter's checked flag for the same position, and onDestroyView
 * closes the cursor.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privenix.stocktrack.adapter.StockDeleteListAdapter;

public class ChooseStockFragment extends DialogFragment 
{
	/**
	 * Tracks the checked state of each row, indexed by the same positions as mcursor, which the
	 * Remove handler relies on.
	 */
	StockDeleteListAdapter m_dataAdapter;
	/**
	 * Owned by this fragment: opened in displayListView, read by the Remove handler for "_id"
	 * values, closed in onDestroyView.
	 */
	Cursor mcursor;
	StockTrackDB.DatabaseHelper  mOpenHelper=null;

	@Override
	public void onAttach ( Activity activity)    	
	{
		super.onAttach(activity);

		try 
		{
			// Casting at attach time makes a host without the interface fail at once, not later
			// when Remove is pressed.
			mListener = (OnCompleteListener) activity;
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
		}
	}

	private OnCompleteListener mListener;

	public interface OnCompleteListener 
	{
		public void onStockRemove();   
	}

	@Override
	public Dialog onCreateDialog ( Bundle savedInstanceState )
	{
		// Must be set before displayListView runs, since that method queries through this helper.
		mOpenHelper = StockTrackDB.DatabaseHelper.getHelper (getActivity().getBaseContext());
		AlertDialog.Builder builder = new AlertDialog.Builder ( getActivity() );
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View layout = inflater.inflate ( R.layout.choose_stock, null );
		builder.setView ( layout );
		
		displayListView ( layout );
	
		builder.setMessage ("Remove Stocks")
				   .setPositiveButton ( "Remove", new DialogInterface.OnClickListener() 
				   {
				       public void onClick ( DialogInterface dialog, int id) 
				       {
				    	   // delete every checked stock, then notify the listener
						  if ( null != mcursor ) 
						  {
							  // Walks every cursor position and deletes the row whose checkbox at
							  // the same position is checked. For example, with three rows and
							  // positions 0 and 2 checked, the "_id" values of rows 0 and 2 are
							  // deleted and row 1 is kept.
							  int rid_count = mcursor.getCount(); 
						      for ( int lc = 0; lc < rid_count; lc++ ) 
						      {
						    	  mcursor.moveToPosition(lc);
								  if ( m_dataAdapter.IsItemChecked(lc) == true )
								  {
									  long entry_db_id = mcursor.getLong(mcursor.getColumnIndex("_id"));
									  mOpenHelper.deleteStockRec(entry_db_id); 
								  }
						      }
						  }
					      // Runs even when the cursor is null or nothing was checked, so the host
					      // refreshes after every Remove.
					      mListener.onStockRemove();
				       }
				   })
				   .setNegativeButton ( R.string.cancel, new DialogInterface.OnClickListener() 
				   {
					       // Nothing to undo; the dialog just closes.
					       public void onClick(DialogInterface dialog, int id) 
					       {
					       }
				   });
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onDestroyView() 
	{
		// Nulling the field after closing means a second call skips the close.
		if ( mcursor != null ) 
		{
			mcursor.close();
			mcursor = null;
		}
	    super.onDestroyView();
	}

	private void displayListView( View layout ) 
	{
		ListView listView = (ListView) layout.findViewById( R.id.stock_list );
		
		// Kept in a field rather than a local so the Remove handler can later move through the
		// same rows; the result needs a "code" column for display and an "_id" column for
		// deletion.
		mcursor = mOpenHelper.getStockWatchRec(null);

		// The desired columns to be bound
		String[] from = new String[] {"code"};
		
		// the XML defined views which the data will be bound to
		int[] to = new int[] {R.id.list_checkbox};

		// create the adapter using the cursor pointing to the desired data 
		//as well as the layout information
		m_dataAdapter = new StockDeleteListAdapter( getActivity(), R.layout.stock_list_item, mcursor, from, to );

		// Assign adapter to ListView
		listView.setAdapter( m_dataAdapter );
	}

}
