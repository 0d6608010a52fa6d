package com.privenix.utils.net;

/**
 * Two results of one call, such as a status and its payload.
 */
public class ResultPair {
    public final Object first;
    public final Object second;

    public ResultPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
