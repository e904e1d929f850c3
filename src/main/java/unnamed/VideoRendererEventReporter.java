package unnamed;

import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoRendererEventReporter {
    public static void reportVideoDecoderInit(VideoRendererEventListener listener, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    public static void reportVideoEnabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
    }

    public static void reportRenderedFirstFrame(@Nullable VideoRendererEventListener listener, Surface surface) {
    }

    public static void reportInputFormat(VideoRendererEventListener listener, Format format) {
    }

    public static void reportDroppedFrames(VideoRendererEventListener listener, int droppedFrames, long elapsedMs) {
    }

    public static void reportVideoSize(VideoRendererEventListener listener, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    public static void reportVideoDisabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
    }
}
