package com.appspot.zerodha_141616.service.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * One broker enquiry: who asks and how to reach them.
 */
public final class StocktrackMEnquiry extends GenericJson {

    @Key
    private java.lang.String name;

    @Key
    private java.lang.String email;

    @Key
    private java.lang.String phone;

    public java.lang.String getName() {
        return name;
    }

    public StocktrackMEnquiry setName(java.lang.String name) {
        this.name = name;
        return this;
    }

    public java.lang.String getEmail() {
        return email;
    }

    public StocktrackMEnquiry setEmail(java.lang.String email) {
        this.email = email;
        return this;
    }

    public java.lang.String getPhone() {
        return phone;
    }

    public StocktrackMEnquiry setPhone(java.lang.String phone) {
        this.phone = phone;
        return this;
    }
}
