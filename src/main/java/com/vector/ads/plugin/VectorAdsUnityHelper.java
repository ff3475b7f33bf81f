/*
 * Holds one static VectorAdsUnityCallBack slot shared process-wide, starting as null.
 */
package com.vector.ads.plugin;

public class VectorAdsUnityHelper {
    public static VectorAdsUnityCallBack callBack = null;
}
