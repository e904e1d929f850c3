// Stand-in for AppLovin's repackaged ExoPlayer TS extractor (AppLovin's SDK is not served): b() is its
// factory, one new extractor.
package com.applovin.exoplayer2.e.i;

import com.applovin.exoplayer2.e.h_2;

public class w implements h_2 {
    public static h_2[] b() {
        return new h_2[]{new w()};
    }
}
