/*
 * Stand-in for the ad service's request (com.google.ads.AdRequest), not the real SDK: the ad
 * service can't be had here. It carries nothing; AdView.loadAd takes it and shows no ad.
 */
package com.google.ads;

/**
 * Has no members, so code calling any setter of the real request would not compile against it.
 */
public class AdRequest
{
}
