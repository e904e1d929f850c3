// Stand-in for AdFly's media types (com.adfly.sdk is not served): a video's url and title.
package com.adfly.sdk;

public interface Media {
    interface VideoInfo {
        String getUrl();

        String getTitle();
    }
}
