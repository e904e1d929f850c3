package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

public final class RendererUtilsKt {
    /**
     * Hands the volume to the renderer as a MSG_SET_VOLUME message.
     */
    public static void setRendererVolume(Renderer renderer, float volume) throws ExoPlaybackException {
        renderer.handleMessage(Renderer.MSG_SET_VOLUME, volume);
    }
}
