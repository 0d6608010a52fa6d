/*
 * Holds one JSON factory and one HTTP transport for the whole process and builds service handles
 * on top of them, so every handle shares that transport.
 */
package com.privenix.client;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import com.appspot.zerodha_141616.service.Service;

public class ZerodhaConstants {

    public static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();

    /**
     * AndroidHttp picks a transport that suits the device's Android version.
     */
    public static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();

    /*
     * Returns a new handle to the service on each call.
     */
    public static Service getApiServiceHandle() {
        return new Service.Builder(HTTP_TRANSPORT, JSON_FACTORY, null)
                .build();
    }
}
