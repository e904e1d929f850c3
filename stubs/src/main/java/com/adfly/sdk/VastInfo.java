// Stand-in for AdFly's VAST data (com.adfly.sdk is not served): the link of the VAST document.
package com.adfly.sdk;

public class VastInfo {
    public AdData.UniversalLink link;

    public AdData.UniversalLink getLink() {
        return link;
    }
}
