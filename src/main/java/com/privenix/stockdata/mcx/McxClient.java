package com.privenix.stockdata.mcx;

import com.privenix.stockdata.india.IndianCommodityClient;
import com.privenix.utils.net.RestClient;

/**
 * Prepares requests to the MCX back pages.
 */
public class McxClient {

    /**
     * Sets the url and the browser-like headers that the MCX back pages expect.
     */
    public void initRestClient(RestClient client, String url, String referer, String cookie) {
        IndianCommodityClient.initMcxReq2(client, url, referer, cookie);
    }
}
