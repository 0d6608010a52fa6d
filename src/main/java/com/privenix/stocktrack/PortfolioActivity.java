package com.privenix.stocktrack;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privenix.stocktrack.adapter.PortfolioListCursorAdapter;
import com.privenix.stocktrack.service.StockData;

import java.util.ArrayList;

/**
 * Portfolio screen in the shared drawer navigation: the holdings of the chosen portfolio with
 * their price and profit or loss, and the totals of the last PORTFOLIO refresh. Holdings are
 * added and edited in AddPortfolioActivity2.
 */
public class PortfolioActivity extends StActivityBase
{
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<String> menuTitles;

    private String m_country_name = "";
    private StockTrackDB.DatabaseHelper mOpenHelper;
    private SimpleCursorAdapter m_port_adapter;
    private PortfolioListCursorAdapter m_list_adapter;
    private int m_portfolio_id = 0;

    /**
     * Portfolio rows and totals are written after the other stages, so the list is read again
     * when the pass is complete.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(Constants.EXTENDED_DATA_STATUS, 0) == Constants.STATE_ACTION_COMPLETE)
                loadList();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        content = R.layout.activity_portfolio;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        m_country_name = extras.getString("country");
        mremove_ad = extras.getBoolean(Constants.BKEY_AD_KEY);
        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());

        // The adapter binds date, code, price and profit itself; units and buy price are plain text.
        m_list_adapter = new PortfolioListCursorAdapter(this, R.layout.portfolio_list_item, null,
                new String[] {"date", "code", "unit", "buy", "lastprice", "buy"},
                new int[] {R.id.pdate, R.id.pcode, R.id.punit, R.id.pinvestval, R.id.pcurrval, R.id.pprofitloss},
                0, "%.2f");
        ListView list = (ListView) findViewById(R.id.pstock_list);
        list.setAdapter(m_list_adapter);
        // A tap edits that holding.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addHolding(id);
            }
        });

        m_port_adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, null,
                new String[] {"pname"}, new int[] {android.R.id.text1}, 0);
        m_port_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = (Spinner) findViewById(R.id.sp_port_select);
        sp.setAdapter(m_port_adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPortfolio((int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadPortfolios();

        UIConfigParser.getInstance(this).parse(m_country_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setupDrawer();
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver,
                new IntentFilter(Constants.BROADCAST_ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle b) {
        super.onPostCreate(b);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDrawerList.setItemChecked(UIConfigParser.m_draw_class_list.indexOf(this.getClass()), true);
        setTitle(menuTitles.get(UIConfigParser.m_draw_class_list.indexOf(this.getClass())));
    }

    /**
     * Lists the portfolios and selects the one marked current, which shows its holdings.
     */
    void loadPortfolios() {
        Cursor c = mOpenHelper.getPortList();
        m_port_adapter.changeCursor(c);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("currentselect")) == 1)
                ((Spinner) findViewById(R.id.sp_port_select)).setSelection(c.getPosition());
        }
    }

    /**
     * Marks the portfolio current, shows its holdings and refreshes their prices once.
     */
    void selectPortfolio(int pid) {
        m_portfolio_id = pid;
        Cursor c = mOpenHelper.getPortList();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            mOpenHelper.updatePortfolio(c.getLong(0), c.getInt(0) == pid ? 1 : 0);
        }
        c.close();
        loadList();
        StockData.startActionRefresh(getApplicationContext(), RefreshType.PORTFOLIO, m_country_name, pid, false);
    }

    void loadList() {
        m_list_adapter.changeCursor(mOpenHelper.getPortfolioWatchRec(m_portfolio_id));
        ((TextView) findViewById(R.id.invested_value)).setText(getString(R.string.field_purchase_val)
                + " " + String.format("%.2f", StockData.total_pval));
        ((TextView) findViewById(R.id.current_value)).setText(getString(R.string.field_current_val)
                + " " + String.format("%.2f", StockData.total_cval));
        ((TextView) findViewById(R.id.profit_loss)).setText(getString(R.string.field_profit_loss)
                + " " + String.format("%.2f", StockData.total_pl));
    }

    /**
     * Opens the add screen for the current portfolio; trans_id 0 adds a holding, any other edits it.
     */
    void addHolding(long trans_id) {
        Intent i = new Intent(this, AddPortfolioActivity2.class);
        i.putExtra("country", m_country_name);
        i.putExtra(Constants.BKEY_DBID, m_portfolio_id);
        i.putExtra(Constants.BKEY_AD_KEY, mremove_ad);
        i.putExtra("trans_id", trans_id);
        startActivityForResult(i, 2);
    }

    /**
     * Asks for a name and makes the new portfolio the current one.
     */
    void newPortfolio() {
        final EditText name = (EditText) getLayoutInflater().inflate(R.layout.frag_portfolio_name, null);
        new AlertDialog.Builder(this).setTitle(R.string.new_portfolio).setView(name)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (name.getText().toString().isEmpty())
                            return;
                        ContentValues values = new ContentValues();
                        values.put(StockTrackDB.StockDb.COLUMN_NAME_PNAME, name.getText().toString());
                        // The newest portfolio marked current is the one selected.
                        values.put(StockTrackDB.StockDb.COLUMN_NAME_SELECT, 1);
                        mOpenHelper.addNametoPortfolio(values);
                        loadPortfolios();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.portfolio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int item_id = item.getItemId();
        if (item_id == R.id.action_add) {
            addHolding(0);
        } else if (item_id == R.id.action_new) {
            newPortfolio();
        } else if (item_id == R.id.action_refresh) {
            StockData.startActionRefresh(getApplicationContext(), RefreshType.PORTFOLIO, m_country_name, m_portfolio_id, false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The add screen returns "Added to Portfolio Watch" after a save; the prices of the holdings
     * are then fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Toast.makeText(this, data.getStringExtra("result"), Toast.LENGTH_SHORT).show();
            selectPortfolio(m_portfolio_id);
        }
    }

    public void setupDrawer()
    {
        menuTitles = UIConfigParser.m_draw_menu_list;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerList.setAdapter(new ArrayAdapter<>(this, R.layout.nav_list_item, menuTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            mDrawerLayout.closeDrawer(mDrawerList);
            Intent i = new Intent(getApplicationContext(), UIConfigParser.m_draw_class_list.get(position));
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra(Constants.BKEY_AD_KEY, mremove_ad);
            i.putExtra("country", m_country_name);
            startActivityForResult(i, 1);
        }
    }
}
