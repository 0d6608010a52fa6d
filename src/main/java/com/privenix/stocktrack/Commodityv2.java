/*
 * Hosts a CnbcCommodityFragment in the container view and adds the same navigation drawer as the
 * other screens. onCreate reads the country and ad flag from the intent, adds the fragment on a
 * fresh start only, parses the UI config for the country, then builds the drawer from
 * UIConfigParser's static title and class lists. onResume checks the drawer row that matches this
 * class and sets the screen title from it. Data display is left to the fragment.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.privenix.stocktrack.common.CnbcCommodityFragment;
import com.privenix.utils.net.ConnectionDetector;

import java.util.ArrayList;

public class Commodityv2 extends StActivityBase
{
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<String> menuTitles;

    static ConnectionDetector cd;
    private String m_country_name = "";
    private UIConfigParser ui_parser;

    @Override 
    public void onConfigurationChanged(Configuration newConfig)
    {
         super.onConfigurationChanged(newConfig);
         // Forwarded so the drawer toggle stays in step after orientation or size changes.
         mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        // Assigned before super.onCreate, so the layout id is already set for anything the base
        // class does while it is being created.
        content = R.layout.activity_commodityv2;
        super.onCreate ( savedInstanceState );
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        m_country_name = extras.getString("country");
        // Sets the inherited ad flag, which the drawer passes on to every screen it opens.
        mremove_ad = extras.getBoolean(Constants.BKEY_AD_KEY);
        
        // After a recreation the fragment manager restores the existing fragment itself, so adding
        // one again would put two in the container.
        if ( savedInstanceState == null ) {
            CnbcCommodityFragment new_fragment = CnbcCommodityFragment.newInstance(null);
            getFragmentManager().beginTransaction().add ( R.id.container, new_fragment ).commit();
        }

        ui_parser = UIConfigParser.getInstance( this );
        // Must run before setupDrawer, which reads the lists this parse fills in.
        ui_parser.parse(m_country_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setupDrawer();
        cd = new ConnectionDetector(getApplicationContext());
    }

    @Override
    protected void onPostCreate(Bundle b) {
         super.onPostCreate(b);
         // Sync the toggle state after onRestoreInstanceState has occurred.
         mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the first chance; if it handles the item, the home check below is
        // skipped.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int item_id = item.getItemId();
		if ( item_id == android.R.id.home )
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
		super.onResume();
		// updating current activity in drawer
		mDrawerList.setItemChecked(UIConfigParser.m_draw_class_list.indexOf(this.getClass()), true);
		// This class's index in the drawer class list picks both the checked row and the title,
		// because the two lists are kept in the same order.
		setTitle(menuTitles.get(UIConfigParser.m_draw_class_list.indexOf(this.getClass())));
    }

    public void setupDrawer()
    {
        menuTitles = UIConfigParser.m_draw_menu_list;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout );
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon

        mDrawerToggle = new ActionBarDrawerToggle( this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu whenever the drawer's open state changes.
                invalidateOptionsMenu();
            }

        };

        mDrawerList.setAdapter( new ArrayAdapter<>( this, R.layout.nav_list_item, menuTitles )  );
        // Set the listener's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            mDrawerLayout.closeDrawer ( mDrawerList );
            // The tapped position picks the activity class at the same index; REORDER_TO_FRONT
            // reuses a running instance, and the extras pass on the country and ad flag.
            Intent i = new Intent( getApplicationContext(), UIConfigParser.m_draw_class_list.get(position) );
            i.addFlags ( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            i.putExtra(Constants.BKEY_AD_KEY, mremove_ad);
            i.putExtra("country", m_country_name);
            startActivityForResult(i,1);
        }
    }

}
