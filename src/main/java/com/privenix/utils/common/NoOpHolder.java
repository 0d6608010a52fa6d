/*
 * Holds one static method that takes no input and does nothing.
 */
package com.privenix.utils.common;

public abstract class NoOpHolder {
    public static void doNothing() {
        // intentionally empty
    }
}
