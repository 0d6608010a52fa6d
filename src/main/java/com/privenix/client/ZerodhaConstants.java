package com.privenix.client;

import C2.u_2;

import G2.c_2;

import com.appspot.zerodha_141616.service.Service;

import w2.a_2;

public class ZerodhaConstants {

    /**
     * Shared by every Service handle that getApiServiceHandle builds, so all handles use one
     * transport and factory.
     */
    public static final c_2 JSON_FACTORY = new a_2();

    public static final u_2 HTTP_TRANSPORT = v2.a_2.a();

    /*
     * Returns a new handle to the service on each call.
     */
    public static Service getApiServiceHandle() {
        return new Service.Builder(HTTP_TRANSPORT, JSON_FACTORY, null)
                .build_3();
    }
}
