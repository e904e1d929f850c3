// Stand-in for the default method of AppLovin's repackaged ExoPlayer ExtractorsFactory (AppLovin's SDK
// is not served): the uri and headers are ignored, as in ExoPlayer's default.
package unnamed;

import android.net.Uri;

import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l;

import java.util.Map;

public class ExtractorsFactoryDefaults {
    public static h_2[] createExtractors(l factory, Uri uri, Map map) {
        return factory.createExtractors();
    }
}
