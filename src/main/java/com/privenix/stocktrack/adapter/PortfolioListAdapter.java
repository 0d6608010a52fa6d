/*
 * Shows portfolio holdings. Each row gives the purchase date, a code, units, buy price, current
 * price with percent change, and profit or loss with its percent. Values are derived per row from
 * unit, buyprice and currprice, and colours follow the sign of the results. Plain stocks show only
 * the code before the first colon. Futures and options show the full code with expiry and option
 * details plus a buy or sell suffix, and sell trades invert the profit. A holder in each view's
 * tag avoids repeated view lookups.
 */
package com.privenix.stocktrack.adapter;

import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stocktrack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PortfolioListAdapter extends ArrayAdapter<PortfolioStock> {

    private List<PortfolioStock> values;
    private Context context;
    private ViewHolder m_holder;
    DateFormat df;

    public PortfolioListAdapter(final Context ctx, final int layout_id, List<PortfolioStock> data_list) {
        super(ctx, layout_id,data_list);
        this.context = ctx;
        this.values = data_list;
        // Uses the system date-format setting. When it is null or empty, or the formatter rejects
        // it, the locale's default date format is used.
        final String pattern = Settings.System.getString(ctx.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(pattern)) {
            df = android.text.format.DateFormat.getDateFormat(ctx);
        } else {
            try {
                // Uses the default locale; the system pattern only decides the fields and their
                // order.
                df = new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                df = android.text.format.DateFormat.getDateFormat(ctx);
            }
        }
    }


    @Override
    public int getCount() {
        return this.values.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.portfolio_list_item, null);
            m_holder = new ViewHolder();
            m_holder.tv_date = (TextView) view.findViewById(R.id.pdate);
            m_holder.tv_code = (TextView) view.findViewById(R.id.pcode);
            m_holder.tv_unit = (TextView) view.findViewById(R.id.punit);
            m_holder.tv_currval = (TextView) view.findViewById(R.id.pcurrval);
            m_holder.tv_totval = (TextView) view.findViewById(R.id.pinvestval);
            m_holder.tv_pl = (TextView) view.findViewById(R.id.pprofitloss);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        final PortfolioStock data = values.get(position);
        String code = data.code.split(":")[0];
        // Invested and current values use the same unit count. For example, 10 units bought at 100
        // and now at 110 give totval 1000 and currval 1100, so plval is 100.
        final float totval = data.unit*data.buyprice;
        final float currval = data.unit*data.currprice;
        float plval = currval - totval;

        m_holder.tv_date.setText(df.format(data.pdate));

        // Only type "STOCK" takes this branch, so its profit is always current minus invested,
        // whatever trade_type holds.
        if(data.stock_type.compareTo("STOCK")==0)
            m_holder.tv_code.setText(code);
        else
        {
            String code_op = "";
            // "&#8209;" is a non-breaking hyphen, so the text does not wrap between code and
            // expiry. Concatenation uses the Spanned's string form.
            if(data.stock_type.equals("STOCKOPTIONS") || data.stock_type.equals("INDEXOPTIONS"))
                code_op = data.code + Html.fromHtml("&#8209;") + data.expirydate + "-" + data.optiontype + "-" + data.strikeprice;
            else
                code_op = data.code + Html.fromHtml("&#8209;") + data.expirydate + "-Fut";

            // Any trade_type other than "BUY" is treated as a sell.
            if(data.trade_type.equals("BUY")) {
                m_holder.tv_code.setText(code_op + "-B");
            }
            else {
                m_holder.tv_code.setText(code_op + "-S");
                // a sold position gains when the price falls
                plval = totval - currval;
            }
        }

        // The percent is relative to invested value: plval 100 on totval 1000 gives 10.00, shown
        // as "100.00 (10.00%)". The same trade as a sell shows "-100.00 (-10.00%)".
        final float pl_per = (plval/totval) * 100.0f;
        String pl = String.format("%.2f", plval) + " (" + String.format("%.2f", pl_per) + "%)";

        m_holder.tv_unit.setText(Integer.toString(data.unit));
        // This column shows the buy price per unit, not the invested total.
        m_holder.tv_totval.setText(String.format("%.2f", data.buyprice));
        m_holder.tv_currval.setText(String.format("%.2f", data.currprice));
        m_holder.tv_pl.setText(pl);

        // A zero result counts as a gain and is shown green.
        if(pl_per < 0)
            m_holder.tv_pl.setTextColor(context.getResources().getColor(R.color.dark_red));
        else
            m_holder.tv_pl.setTextColor(context.getResources().getColor(R.color.dark_green));

        // Replaces the plain price set above with price plus percent change, e.g. "110.00
        // (1.25%)". The colour follows the sign of pchange, and 0 is shown green.
        m_holder.tv_currval.setText(String.format("%.2f", data.currprice) + " (" + String.format("%.2f", data.pchange) + "%)");
        if(data.pchange < 0)
            m_holder.tv_currval.setTextColor(context.getResources().getColor(R.color.dark_red));
        else
            m_holder.tv_currval.setTextColor(context.getResources().getColor(R.color.dark_green));

        return view;
    }

    @Override
    public PortfolioStock getItem(final int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 1, so ids do not tell rows apart.
        return 1;
    }


    private class ViewHolder {
        TextView tv_date;
        TextView tv_code;
        TextView tv_unit;
        TextView tv_currval;
        TextView tv_totval;
        TextView tv_pl;
    }
}
