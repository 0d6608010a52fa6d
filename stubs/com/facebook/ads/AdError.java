// Stand-in for Audience Network's AdError (audience-network-sdk). The stand-in ads never fail.
package com.facebook.ads;

public class AdError {
}
