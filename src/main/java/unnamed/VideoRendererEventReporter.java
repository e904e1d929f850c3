/*
 * Static helpers forward ExoPlayer video renderer events to a VideoRendererEventListener, each
 * calling the matching listener method with its arguments. Only reportRenderedFirstFrame accepts a
 * null listener, doing nothing then, and it stamps the event with SystemClock.elapsedRealtime; the
 * other helpers call the listener directly.
 */
package unnamed;

import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

public final class VideoRendererEventReporter {
    public static void reportVideoDecoderInit(VideoRendererEventListener listener, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    public static void reportVideoEnabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
        listener.onVideoEnabled(decoderCounters);
    }

    public static void reportRenderedFirstFrame(@Nullable VideoRendererEventListener listener, Surface surface) {
        if (listener != null) {
            listener.onRenderedFirstFrame(surface, SystemClock.elapsedRealtime());
        }
    }

    public static void reportInputFormat(VideoRendererEventListener listener, Format format) {
        // Passes null as the decoder reuse evaluation argument.
        listener.onVideoInputFormatChanged(format, null);
    }

    public static void reportDroppedFrames(VideoRendererEventListener listener, int droppedFrames, long elapsedMs) {
        listener.onDroppedFrames(droppedFrames, elapsedMs);
    }

    public static void reportVideoSize(VideoRendererEventListener listener, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Packs the four values into one VideoSize for the listener.
        listener.onVideoSizeChanged(new VideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio));
    }

    public static void reportVideoDisabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
        listener.onVideoDisabled(decoderCounters);
    }
}
