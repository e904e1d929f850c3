// Stand-in for ExoMedia's VideoView (com.devbrackets.android:exomedia is not served here): the members the app
// calls, handing playback on to an ExoPlayer 2.19.1 instance. It keeps the last URI handed over.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Wraps one ExoPlayer built in the constructor and drawn on a full-size SurfaceView child.
 * setVideoURI stores the uri, clears the prepared flag and prepares the given source. A player
 * listener turns the first READY state after that into onPrepared, ENDED into onCompletion, and
 * each loading change into a buffered-percent update. Play state, speed, position and seeking pass
 * straight to the player, and an unknown duration reads as 0.
 */
public class VideoView extends FrameLayout {
    private final ExoPlayer player;
    private Uri videoUri;
    private boolean prepared;
    private AnalyticsListener analyticsListener;
    private OnBufferUpdateListener bufferUpdateListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new ExoPlayer.Builder(context).build();
        player.setVideoSurfaceView(surface);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    if (preparedListener != null) preparedListener.onPrepared();
                } else if (state == Player.STATE_ENDED && completionListener != null) {
                    completionListener.onCompletion();
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                if (bufferUpdateListener != null) bufferUpdateListener.onBufferingUpdate(player.getBufferedPercentage());
            }
        });
    }

    public void setVideoURI(Uri uri, MediaSource source) {
        videoUri = uri;
        prepared = false;
        player.setMediaSource(source);
        player.prepare();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public boolean setPlaybackSpeed(float speed) {
        player.setPlaybackSpeed(speed);
        return true;
    }

    public float getPlaybackSpeed() {
        return player.getPlaybackParameters().speed;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setAnalyticsListener(AnalyticsListener listener) {
        if (analyticsListener != null) player.removeAnalyticsListener(analyticsListener);
        analyticsListener = listener;
        if (listener != null) player.addAnalyticsListener(listener);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void release() {
        player.release();
    }
}
