/*
 * Singleton implementing l. a(Uri, Map) passes this factory, the uri and the map to
 * ExtractorsFactoryDefaults.createExtractors, while createExtractors returns the h_2 array from
 * w.b().
 */
package unnamed;

import android.net.Uri;

import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.i.w;
import com.applovin.exoplayer2.e.l;

import java.util.Map;

public final class ExtractorFactory implements l {
    public static final ExtractorFactory INSTANCE = new ExtractorFactory();

    @Override // com.applovin.exoplayer2.e.l
    public h_2[] a(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }

    @Override // com.applovin.exoplayer2.e.l
    public final h_2[] createExtractors() {
        return w.b();
    }
}
