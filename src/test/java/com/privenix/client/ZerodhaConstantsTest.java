/*
 * Checks the handle from getApiServiceHandle in two ways. The first test only builds a customers
 * add request and inspects its method and URL without sending it. The second sends one enquiry to
 * the stub server and expects to find it again in the list call.
 */
package com.privenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appspot.zerodha_141616.service.Service;
import com.appspot.zerodha_141616.service.model.StocktrackMEnquiry;

import org.junit.Test;

import stockstub.StubServerRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZerodhaConstantsTest {

    @Test
    public void serviceHandleBuildsTheEnquiryPost() throws Exception {
        Service.Customers.Add add = ZerodhaConstants.getApiServiceHandle().customers()
                .add(new StocktrackMEnquiry().setName("Asha"));

        assertEquals("POST", add.getRequestMethod());
        assertEquals(Service.DEFAULT_ROOT_URL + "service/v1/customers", add.buildHttpRequestUrl().build());
    }

    @Test
    public void enquiryIsKeptAndListed() throws Exception {
        // The first test never executes its request, so only this test needs the stub server
        // running.
        StubServerRule.ensureStarted();
        Service service = ZerodhaConstants.getApiServiceHandle();

        StocktrackMEnquiry sent = service.customers()
                .add(new StocktrackMEnquiry().setName("Ravi").setEmail("ravi@example.com").setPhone("9800000001")).execute();

        assertEquals("Ravi", sent.getName());
        // contains compares by equality, so the enquiry returned by add must equal the one the
        // list call returns.
        assertTrue(service.customers().list().execute().getItems().contains(sent));
    }
}
