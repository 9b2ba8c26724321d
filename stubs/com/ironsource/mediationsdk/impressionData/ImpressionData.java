// Stand-in for the IronSource ad SDK (ad service, not rebuilt): an ad impression.
package com.ironsource.mediationsdk.impressionData;

/**
 * Holds no data, unlike the SDK class, which exposes impression details.
 */
public class ImpressionData {
}
