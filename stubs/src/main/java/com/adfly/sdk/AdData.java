// Stand-in for AdFly's ad data (com.adfly.sdk is not served): the links and tracking ids of one ad,
// edited in place when placeholders are replaced.
package com.adfly.sdk;

public class AdData {
    public UniversalLink universalLink;
    public Completion[] completions;
    public String[] impressionUrls;
    public VastInfo vast;
    public String trackingId;
    public String trackingInfo;

    public UniversalLink getUniversalLink() {
        return universalLink;
    }

    public Completion[] getCompletions() {
        return completions;
    }

    public String[] getImpressionUrls() {
        return impressionUrls;
    }

    public VastInfo getVast() {
        return vast;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public static class UniversalLink {
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Completion {
        public String[] urls;

        public String[] getUrls() {
            return urls;
        }
    }
}
