// Stand-in for AdFly's VAST data (com.adfly.sdk is not served): the link of the VAST document.
package com.adfly.sdk;

public interface VastInfo {
    AdData.UniversalLink getLink();
}
