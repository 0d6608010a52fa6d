/*
 * HTTP request kinds that RestClient.execute switches on to choose a GET or POST path.
 */
package com.privenix.utils.net;

public enum RequestType {
    GET,
    POST,
    POST_MULTI_PART
}
