// Stand-in for Audience Network's Ad (audience-network-sdk): what a listener is told about.
package com.facebook.ads;

public interface Ad {
}
