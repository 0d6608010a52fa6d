package com.privenix.client;

import static org.junit.Assert.assertEquals;

import com.appspot.zerodha_141616.service.Service;
import com.appspot.zerodha_141616.service.model.StocktrackMEnquiry;

import org.junit.Test;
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
}
