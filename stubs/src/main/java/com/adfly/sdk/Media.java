// Stand-in for AdFly's media types (com.adfly.sdk is not served): a video's url and title.
package com.adfly.sdk;

public class Media {
    public static class VideoInfo {
        public String url;
        public String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
