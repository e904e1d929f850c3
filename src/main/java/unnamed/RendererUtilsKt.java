package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

public final class RendererUtilsKt {
    /**
     * The body is empty, so the renderer is not changed by this call.
     */
    public static void setRendererVolume(Renderer renderer, float volume) throws ExoPlaybackException {}
}
