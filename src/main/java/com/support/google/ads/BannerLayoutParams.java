package com.support.google.ads;

/**
 * The banner layout that AdManager holds.
 */
public final class BannerLayoutParams {
}
