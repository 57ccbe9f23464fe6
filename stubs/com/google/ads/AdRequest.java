/*
 * Stand-in for the old AdMob SDK (com.google.ads.AdRequest): an ad request with no targeting.
 */
package com.google.ads;

public class AdRequest {
}
