/*
 * Checks IndianCommodityClient's commodity lookup and the RestClient POST it rests on. A commodity
 * row, given its code and category, has its list of futures filled in, nearest expiry first. A
 * POST to a failing page must not hand back the previous answer.
 */
package com.privenix.stockdata.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privenix.stockdata.model.FutureCommodity;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class IndianCommodityClientTest {

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void commodityRowListsItsMcxContractsNearestFirst() throws Exception {
        FutureCommodity gold = new FutureCommodity();
        gold.code = "GOLD";
        gold.category = "BULLION";

        // The row passed in is filled in place. Code and category both matter, as the POST body
        // below carries BULLION and GOLD together.
        new IndianCommodityClient(false).getCommDetails(gold);

        assertEquals(2, gold.future_list.size());
        assertEquals("GOLD", gold.future_list.get(0).code);
        assertEquals(78450f, gold.future_list.get(0).lastprice, 0.001);
        assertEquals(330f, gold.future_list.get(0).change, 0.001);
        assertEquals(0.46f, gold.future_list.get(1).pchange, 0.001);
        // Expiries are strings made of day, month abbreviation and year. Parsing them with a US
        // locale compares them as dates; compared as text, the month names would not sort in
        // calendar order.
        SimpleDateFormat mcx = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        assertTrue(mcx.parse(gold.future_list.get(0).expiry).before(mcx.parse(gold.future_list.get(1).expiry)));
    }

    @Test
    public void mcxPostSendsItsBodyAndAFailedOneKeepsNoEarlierAnswer() throws Exception {
        RestClient client = new RestClient("https://m.mcxindia.com/Requests.aspx");
        // The body is sent as given. The answer is an HTML table with one cell per field.
        client.execute(RequestType.POST, "PARAMS=GetPWSelectedCom,BULLION,3,GOLD");
        assertTrue(client.getResponse().contains("<td>GOLD</td>"));

        client.setUrl("https://m.mcxindia.com/Missing.aspx");
        client.execute(RequestType.POST, "PARAMS=GetPWSelectedCom,BULLION,3,GOLD");
        // The failing POST must leave an empty string, not the earlier table.
        assertEquals("", client.getResponse());
    }
}
