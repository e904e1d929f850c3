// Stand-in for AdFly's ad data (com.adfly.sdk is not served): the links and tracking ids of one ad,
// whose url arrays are edited in place when placeholders are replaced.
package com.adfly.sdk;

public interface AdData {
    UniversalLink getUniversalLink();

    Completion[] getCompletions();

    String[] getImpressionUrls();

    VastInfo getVast();

    String getTrackingId();

    String getTrackingInfo();

    interface UniversalLink {
        String getUrl();

        void setUrl(String url);
    }

    interface Completion {
        String[] getUrls();
    }
}
