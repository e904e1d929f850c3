/*
 * Tracks the media stream's volume as a ratio and reports changes to a VolumeListener. register()
 * reads and reports the current value once, then watches the system settings URI. Each onChange
 * recomputes the ratio from the music stream's current and maximum levels through
 * VolumeCalculator, and notifies only when it differs from the last value. unregister() stops the
 * callbacks.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {
    public final Context context;
    public final AudioManager audioManager;
    public final VolumeCalculator volumeCalculator;
    public final VolumeListener listener;
    public float lastVolume;

    public VolumeObserver(Handler handler,
                          Context context,
                          VolumeCalculator volumeCalculator,
                          VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = volumeCalculator;
        this.listener = listener;
    }

    public void register() {
        // Reported before observation starts, so the listener receives a starting value even if no
        // setting ever changes.
        this.lastVolume = currentVolumeRatio();
        notifyListener();

        // With notifyForDescendants set to true, a change under any system setting URI triggers
        // onChange. This is why the ratio is compared before notifying.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    public final float currentVolumeRatio() {
        // The formula lives in VolumeCalculator; this method only supplies the music stream's
        // current and maximum levels.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volumeCalculator.calculate(currentVolume, maxVolume);
    }

    public final void notifyListener() {
        this.listener.onVolumeChanged(this.lastVolume);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float currentVolume = currentVolumeRatio();
        // Exact float comparison: lastVolume is updated and the listener called only when the
        // ratio differs, so unrelated setting changes produce no callback.
        if (isVolumeChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyListener();
        }
    }

    public final boolean isVolumeChanged(float current) {
        return current != lastVolume;
    }
}
