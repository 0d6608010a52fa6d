package com.appspot.zerodha_141616.service.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The enquiries that the service holds.
 */
public final class StocktrackMCustomerCollection extends GenericJson {

    @Key
    private java.util.List<StocktrackMEnquiry> items;

    /**
     * The value may be {@code null}.
     */
    public java.util.List<StocktrackMEnquiry> getItems() {
        return items;
    }
}
