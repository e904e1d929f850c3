/*
 * Runs the full-screen episode player. It takes an anime and an episode index from the launching
 * intent, gets playable links from Loader, and plays them in videoView with ExoPlayer sources
 * built from each link's headers. An episode change may pass through an interstitial ad before
 * loadLinkPlay; links then arrive in onLinks, which picks a quality and calls playCurrentLink, and
 * a playback error moves on to the next link. One PlayerHandler drives the delayed jobs on the
 * main thread (progress refresh, auto-hide of the controls and subtitle refresh), so any code that
 * shows or hides the controls also posts or cancels message 1. Watch position is stored in AnimeDb
 * and read back as resumePosition, which onPrepared seeks to once the source is ready.
 */
package xyz.valroto.animefree.view

import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main_anime.*

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import unnamed.AdManager
import unnamed.AdsPrefs
import unnamed.AnimeDb
import unnamed.AutoPlayChecker
import unnamed.DeviceUtils
import unnamed.InterstitialAdManager
import unnamed.LinkCallback
import unnamed.LoadTracker
import unnamed.Logger
import unnamed.PlayerPrefs
import unnamed.SubtitleCue
import unnamed.SubtitleDownloader
import unnamed.SubtitleParser
import unnamed.TimeFormatter
import unnamed.UserAgents

import xyz.valroto.animefree.R
import xyz.valroto.animefree.ads.BannerWrapper
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.bus.BusEvent
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.utils.AppConfig
import xyz.valroto.animefree.utils.ScreenOrientationPlayer
import xyz.valroto.animefree.view.fragment.ChooseEpisodeFragment
import xyz.valroto.animefree.view.fragment.ChooseQualityPlayerFragment
import xyz.valroto.animefree.view.widget.HandleGesturePlayer

class AnimePlayer : BaseActivity(), OnBufferUpdateListener, OnCompletionListener, OnPreparedListener,
    HandleGesturePlayer.GestureListener,
    ChooseEpisodeFragment.OnEpisodeChangedListener, LinkCallback {
    companion object Starter {

        /**
         * The extra keys "anime" and "position_episode" must match the keys that readIntentExtras
         * and onNewIntent read.
         */
        fun start(context: Context, anime: Anime, position: Int) {
            val intent = Intent(context, AnimePlayer::class.java)
            intent.putExtra("anime", anime)
            intent.putExtra("position_episode", position)
            context.startActivity(intent)
        }
    }

    // ─── helpers ────────────────────────────────────────────────────────────
    private fun hasNextEpisode(): Boolean =
        episodeIndex < mAnime.episodes.lastIndex && !mAnime.isMovie

    /**
     * Handles picks from the episode drawer and the previous/next buttons. The old links are
     * cleared and the pending load is disposed before startPlayWithAds runs. That call ends in
     * loadLinkPlay, either at once or after an ad closes, and loadLinkPlay assigns a fresh
     * loadDisposable, so the disposed one is never reused.
     */
    override fun onChangedEpisode(position: Int) {
        Logger.log("AnimePlayer", "onChangedEpisode $position")
        progress.visibility = View.VISIBLE
        currentLinksPlay.clear()
        episodeIndex = position
        progressTracker.start()
        loadDisposable.dispose()
        updateNextButton()
        updatePreviousButton()
        startPlayWithAds()
        drawer.closeDrawer(GravityCompat.END)
    }

    override fun onSeekChanged(position: Long, offset: Int) {
        time_seek.visibility = View.VISIBLE
        // With an offset of 10,000 and a position of 125,000 this shows "+00 : 10(02 : 05)". The
        // plus sign is stripped only from the absolute position.
        time_seek.text =
            formatTime(offset.toLong()) + "(" + formatTime(position).replace("+", "") + ")"
    }

    override fun onBufferingUpdate(percent: Int) {
        // The buffered percentage goes straight into the secondary progress, which uses the same
        // 0–100 scale as the main progress.
        seekbar.secondaryProgress = percent
    }

    override fun onCompletion() {
        Logger.log("AnimePlayer", "onCompletion")

        // Progress is saved first, while mCurrentEpisode still names the finished episode. The
        // advance happens only when hasNextEpisode allows it, which it never does for a movie.
        saveProgress()
        when {
            // onNext ignores its view argument; the next button is passed only to fit the
            // signature.
            hasNextEpisode() -> onNext(next)
        }
    }

    override fun onSeekFinished() {
        time_seek.visibility = View.GONE
    }

    override fun onLinks(links: List<LinkPlay>) {
        Logger.log("AnimePlayer","${currentLinksPlay.size} ${links.size} $links")
        // Sorting descending by the negated quality leaves the list in ascending quality: 1080,
        // 360, 720 become 360, 720, 1080. Duplicate URLs are dropped only within this batch, and
        // each call appends to what currentLinksPlay already holds.
        currentLinksPlay.addAll(links.sortedByDescending { -it.quality }
            .distinctBy { it.link })

        // The load tracker started by onChangedEpisode or onNewIntent stops as soon as any result
        // arrives, even an empty one.
        progressTracker.stop()
        quality.visibility = if (currentLinksPlay.isEmpty()) View.GONE else View.VISIBLE

        // Playback starts only when nothing is playing, so a later batch does not interrupt the
        // current stream. With 360, 720, 1080 the high-quality preference picks index 1 and the
        // other picks index 0. When no link reaches the threshold, the index stays where it was,
        // which is 0 after loadLinkPlay.
        if (!videoView.isPlaying && AutoPlayChecker.canAutoPlay(this)) {
            currentQualityIndex = when {
                PlayerPrefs.isHighQualityPreferred(this) -> findHdQualityIndex()
                else -> findSdQualityIndex()
            }
            playCurrentLink()
        }
    }

    override fun onBrightnessChanged(brightness: Int) {
        // The label shown here is hidden again by the touch listener in initGestures when the
        // finger lifts.
        if (PlayerPrefs.isBrightnessGestureEnabled(this)) {
            infoSwipe.visibility = View.VISIBLE
            infoSwipe.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_brightness_medium_white_24dp
                ), null, null, null
            )
            infoSwipe.text = "$brightness"
        }
    }

    override fun onVolumeChanged(volume: Int) {
        if (PlayerPrefs.isVolumeGestureEnabled(this)) {
            infoSwipe.visibility = View.VISIBLE
            infoSwipe.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_music
                ), null, null, null
            )
            infoSwipe.text = "$volume"
        }
    }

    override fun onSingleTap() {
        // A negative toolbar translation means hideControls ran last, so a tap brings the controls
        // back; otherwise the tap hides both the system bars and the controls.
        if (toolbar.translationY < 0) {
            revealControls()
        } else {
            hideAllChrome()
        }
    }

    // ─── properties ─────────────────────────────────────────────────────────
    private lateinit var mAnime: Anime
    /**
     * Delay before the controls hide themselves: 10 s by default and 15 s on tablets (set by
     * initTabletMode). Every delayed message 1 uses it.
     */
    var controlsHideDelay = 10_000L
        private set

    /**
     * Index into currentLinksPlay of the link in use. It resets to 0 for each episode, is advanced
     * by the error fallback and is set by the quality dialog.
     */
    private var currentQualityIndex = 0
    /**
     * Milliseconds that onPrepared seeks to. It is loaded from AnimeDb for each episode and
     * overwritten with the live position when the quality changes or after an error, so the new
     * link resumes at the same spot.
     */
    private var resumePosition = 0L
    /**
     * Set in onPrepared. While it is zero, updateProgressBar skips its update and any seek-bar
     * seek goes to 0.
     */
    private var duration = 0L
    /**
     * Index into mAnime.episodes, set from the intent, a drawer pick or the continue-watching
     * dialog.
     */
    private var episodeIndex = 0
    /**
     * Set only in loadLinkPlay. saveProgress needs it, and hasPlaybackData checks that it is
     * initialized.
     */
    private lateinit var mCurrentEpisode: Episode
    /**
     * Links for the current episode, appended by onLinks and cleared on every episode change.
     */
    private val currentLinksPlay = ArrayList<LinkPlay>()
    private lateinit var mAnimeDb: AnimeDb
    /**
     * Holds the Loader subscription. It is disposed on an episode change and in onDestroy, so a
     * late result for the previous episode is dropped.
     */
    private var loadDisposable = CompositeDisposable()
    private lateinit var handleGesturePlayer: HandleGesturePlayer
    /**
     * Holds the activity only weakly, so queued messages do not keep it alive.
     */
    private lateinit var delayHandler: PlayerHandler
    /**
     * Video size from onVideoSizeChanged. A width of 0 hides the picture-in-picture menu item, and
     * both values give its aspect ratio.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Written by enterFullscreen; the other system-UI code reads the current flags back from the
     * decor view instead.
     */
    private var systemUiFlags = 0
    /**
     * Created only when supportPipMode is true; enterPictureInPicture checks the same condition
     * before using it.
     */
    private lateinit var pictureInPictureParamsBuilder: PictureInPictureParams.Builder
    /**
     * Replaced for each new subtitle rather than reused, because a disposed CompositeDisposable
     * disposes anything added to it afterwards.
     */
    private var subtitleDisposable = CompositeDisposable()
    private val subtitles: ArrayList<SubtitleCue> = arrayListOf()
    /**
     * Set by onStop only when it paused a playing video, so onStart resumes only what it paused.
     */
    private var resumeOnStart = false
    private var isTablet = false
    private val progressTracker = LoadTracker()

    // ─── media source ─────────────────────────────────────────────────────────
    private fun createMediaSource(play: LinkPlay): MediaSource {
        // An empty per-link user agent falls back to the default. Connect and read time out after
        // 8,000 ms, and redirects may switch between http and https.
        val factory = DefaultHttpDataSource.Factory()
            .setUserAgent(play.userAgent.ifEmpty { UserAgents.getDefault() })
            .setConnectTimeoutMs(8_000).setReadTimeoutMs(8_000).setAllowCrossProtocolRedirects(true)
        // Only non-empty values become headers, so a link without a referer or cookie sends no
        // empty header.
        val defaultRequestProperties = HashMap<String, String>()
        if (play.referer.isNotEmpty()) defaultRequestProperties["Referer"] = play.referer
        if (play.cookie.isNotEmpty()) defaultRequestProperties["Cookie"] = play.cookie
        if (play.origin.isNotEmpty()) defaultRequestProperties["Origin"] = play.origin
        if (play.range.isNotEmpty()) defaultRequestProperties["Range"] = play.range
        factory.setDefaultRequestProperties(defaultRequestProperties)

        // HLS is chosen when either the URL text or the link's flag says so; anything else is
        // played as one progressive file.
        return if (play.link.contains("m3u8") || play.isM3U8) {
            HlsMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(play.link))
        } else {
            ProgressiveMediaSource.Factory { factory.createDataSource() }
                .createMediaSource(MediaItem.fromUri(play.link))
        }
    }

    // ─── loading & playing ──────────────────────────────────────────────────
    private fun loadLinkPlay() {
        // Resets the player for the episode at episodeIndex and asks Loader for its links, which
        // come back through onLinks. An index past the last episode shows the error dialog and
        // loads nothing.
        Log.wtf("AnimePlayer", "loadLinkPlayAnime")

        if (episodeIndex >= mAnime.episodes.size) {
            showErrorDialog(); return
        }

        // These controls stay disabled until onPrepared turns them back on, so no seek or speed
        // change reaches a source that is not ready.
        play.isEnabled = false
        seekbar.isEnabled = false
        rewind10.isEnabled = false
        foward10.isEnabled = false
        playbackSpeed.isEnabled = false
        quality.visibility = View.GONE
        seekbar.isEnabled = false
        seekbar.secondaryProgress = 0
        seekbar.progress = 0
        progress.visibility = View.VISIBLE
        // Speed returns to 1.0 for each episode; onPrepared refreshes the label to match.
        videoView.setPlaybackSpeed(1.0f)

        videoView.pause()

        mCurrentEpisode = mAnime.episodes[episodeIndex]
        // Quality choice restarts from the first link; onLinks may move it.
        currentQualityIndex = 0
        toolbar.subtitle = if (mAnime.isMovie) "" else "${resources.getString(R.string.episode_number)} ${mCurrentEpisode.name}"

        // Read before the load starts, so onPrepared can seek to the saved position once the first
        // link is ready.
        resumePosition = mAnimeDb.getLastPosition(mCurrentEpisode)
        loadDisposable = Loader.loadLinks(this, mAnime, episodeIndex, this)
    }

    private fun playCurrentLink() {
        Log.wtf("AnimePlayer", "play")
        // An index past the list does nothing; a link with an empty URL shows the error dialog
        // instead.
        if (currentQualityIndex < currentLinksPlay.size) {
            val linkPlay = currentLinksPlay[currentQualityIndex]
            if (linkPlay.link.isNotEmpty()) {
                videoView.setVideoURI(Uri.parse(linkPlay.link), createMediaSource(linkPlay))
                quality.text = linkPlay.quality.toString()
                videoView.requestFocus()
                videoView.start()
                if (linkPlay.subtitleUrl.isNotEmpty()) {
                    subtitles.clear()
                    subtitleDisposable.dispose()
                    subtitleDisposable = CompositeDisposable()
                    // Stops the 100 ms subtitle loop for the old cues; parseSubtitle starts it
                    // again once the new cues are in.
                    delayHandler.removeMessages(3)
                    subtitle.visibility = View.VISIBLE
                    downloadSubtitle(linkPlay)
                } else {
                    subtitle.visibility = View.GONE
                }
            } else {
                showErrorDialog()
            }
        }
    }

    private fun triggerContinueWatchCheck() {
        toolbar.title = mAnime.title
        videoView.pause()
        // Finds the last-watched episode of this anime. If several episodes share the stored id,
        // the last match wins; if none matches, index stays 0.
        if (mAnimeDb.hasRecent(mAnime.id)) {
            val episodeId = mAnimeDb.getRecentEpisodeId(mAnime.id)
            var index = 0
            for ((i, episode) in mAnime.episodes.withIndex()) {
                if (episode.id == episodeId) index = i
            }
            // The dialog appears only when the saved episode differs from the requested one.
            // Either button then loads links directly, without the ad step.
            if (index != episodeIndex) {
                MaterialDialog(this).show {
                    message(null, getString(R.string.ask_continue_play_last_eps).replace(
                        "{last_eps}",
                        mAnime.episodes[index].name))
                    positiveButton(R.string.accept_continue) {
                        episodeIndex = index
                        loadLinkPlay()
                        dismiss()
                    }
                    negativeButton(R.string.cancel_continue) {
                        loadLinkPlay()
                        dismiss()
                    }
                }
            } else {
                loadLinkPlay()
            }
        } else {
            loadLinkPlay()
        }
    }

    private fun startPlayWithAds() {
        Logger.log("AnimePlayer", "startPlayWithAds")
        // Ads are considered only when AdsPrefs reports more than 5 * 60_000 since the last one
        // and the user is not premium.
        val isReadyAds = AdsPrefs.timeSinceLastAd() > 5 * 60_000L
        if (isReadyAds && !AdsPrefs.isPremium()) {
            Logger.log("AnimePlayer", "startPlayWithAds $isReadyAds")
            // Only onAdClosed continues to loadLinkPlay; onAdShowed records the ad and keeps the
            // spinner visible. Because a failure does nothing here, show is called only when
            // isLoaded already reports an ad; otherwise the links load at once.
            val adsCallback = object : AdManager.Listener {
                override fun onAdFailed() {}
                override fun onAdClosed() {
                    loadLinkPlay()
                }

                override fun onAdLoaded() {}
                override fun onAdClicked() {}
                override fun onAdShowed() {
                    AdsPrefs.markAdShown()
                    progress.visibility = View.VISIBLE
                }
            }
            val interstitialAd = InterstitialAdManager.getInstance(this)
            // The ad manager comes from getInstance, and its listener is set here and replaced
            // elsewhere; onDestroy sets it to null before showing its exit ad.
            interstitialAd.setListener(adsCallback)

            val adsConfig = AdsPrefs.isAdsEnabled() && AdsPrefs.isAdsAllowed() && !AdsPrefs.isPremium()

            if (interstitialAd.isLoaded() && adsConfig) {
                videoView.pause()
                interstitialAd.show()
            } else {
                loadLinkPlay()
            }

        } else {
            loadLinkPlay()
        }
    }

    // Message 0 refreshes the progress, 1 auto-hides the controls, 3 refreshes the subtitle.
    class PlayerHandler(private val playerRef: WeakReference<AnimePlayer>) : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> playerRef.get()?.updateProgressBar()
                1 -> playerRef.get()?.run {
                    hideSystemUi()
                    hideControls()
                }
                3 -> playerRef.get()?.scheduleSubtitleUpdate()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun initPictureInPictureBuilder() {
        // The builder exists only on API 26+ devices that report the picture-in-picture feature.
        if (supportPipMode()) {
            pictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    private fun initAudioManager() {
        // Hardware volume keys then change media volume while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    private fun enterFullscreen() {
        systemUiFlags = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // With IMMERSIVE_STICKY, bars swiped in by the user hide again by themselves.
        window.decorView.systemUiVisibility = systemUiFlags
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun readIntentExtras() {
        // The class loader is set so the Parcelable Anime can be rebuilt from the bundle. A
        // missing index defaults to episode 0.
        intent.extras?.let { bundle ->
            bundle.classLoader = AnimePlayer::class.java.classLoader
            mAnime = bundle.getParcelable("anime")!!
            episodeIndex = bundle.getInt("position_episode", 0)
        }
    }

    private fun scheduleSubtitleUpdate() {
        // While paused, the text is left as it is and only the next tick is posted.
        if (videoView.isPlaying) {
            val current = findSubtitle(videoView.getCurrentPosition().toInt())
            showSubtitle(current)
        }
        // The message posts itself again every 100 ms, so the loop ends only when
        // removeMessages(3) runs in playCurrentLink or onDestroy.
        delayHandler.sendEmptyMessageDelayed(3, 100)
    }

    private fun showSubtitle(cue: SubtitleCue?) {
        if (cue == null) {
            // Between cues the text is cleared.
            subtitle.text = ""
        } else {
            subtitle.text = cue.text
        }
    }

    // Cues are sorted by start time, so the search stops at the first cue that starts later.
    private fun findSubtitle(position: Int): SubtitleCue? {
        for (cue in subtitles) {
            // With cues 1000–2000 and 3000–4000, position 1500 returns the first cue, while 2500
            // passes the first cue and returns null at the second because 2500 < 3000.
            if (position.toLong() >= cue.start && position <= cue.end) {
                return cue
            }
            if (position < cue.start) {
                return null
            }
        }
        return null
    }
    // ─── subtitles ──────────────────────────────────────────────────────────
    private fun downloadSubtitle(play: LinkPlay) {
        // The download runs on the io scheduler, and the file is handed to parseSubtitle on the
        // main thread. A subtitleType of "xml" selects the parser's XML mode. Failures are only
        // logged, which leaves the subtitle view empty.
        subtitleDisposable.add(
            Observable
                .create(
                    SubtitleDownloader(
                        this,
                        play.subtitleUrl,
                        play.referer
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    parseSubtitle(
                        file,
                        play.subtitleType == "xml"
                    )
                }, { throwable ->
                    Logger.logException(
                        Exception(
                            throwable
                        )
                    )
                })
        )
    }

    private fun parseSubtitle(file: File, isXml: Boolean) {
        subtitleDisposable.add(
            Observable
                .create(
                    SubtitleParser(
                        file,
                        isXml
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cueList ->
                    subtitles.clear()
                    // The new cues replace the old set on the main thread, then
                    // scheduleSubtitleUpdate starts the refresh loop.
                    subtitles.addAll(cueList)
                    scheduleSubtitleUpdate()
                }, { throwable ->
                    Logger.logException(
                        Exception(
                            throwable
                        )
                    )
                })
        )
    }

    private fun enterPictureInPicture() {
        // Returning when supportPipMode is false also ensures the builder from
        // initPictureInPictureBuilder exists below.
        if (!supportPipMode() || videoView == null) return
        hideControls()
        try {
            // Uses the video's own ratio, such as 1920 x 1080; if building or entering with it
            // throws, the catch retries with 16:9.
            val ratio = Rational(videoWidth, videoHeight)
            pictureInPictureParamsBuilder.setAspectRatio(ratio).build()
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build())
        } catch (ex: Exception) {
            ex.printStackTrace()
            val ratio = Rational(16, 9)
            pictureInPictureParamsBuilder.setAspectRatio(ratio).build()
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build())
        }
    }
    // ─── UI helpers ─────────────────────────────────────────────────────────
    private fun setupBanner() {
        // The banner loads only when AppConfig enables the player banner and ads are allowed,
        // enabled and not premium; otherwise the view is taken out of the layout.
        if (AppConfig.isPlayerBannerEnabled() && AdsPrefs.isAdsAllowed() && AdsPrefs.isAdsEnabled()  && !AdsPrefs.isPremium()) {
            banner.setAdUnitId(AppConfig.getPlayerBannerId())
            banner.setSize(BannerWrapper.BannerSize.SMALL)
            banner.loadAd()
        } else {
            banner.visibility = View.GONE
        }
    }

    private fun initVideoView() {
        videoView.setOnBufferUpdateListener(this)
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        // These analytics callbacks supply player errors, state changes and the video size, which
        // the exomedia listeners set above do not.
        videoView.setAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
                // Falls back to the next quality when the current link fails.
                if (currentQualityIndex < currentLinksPlay.size - 1) {
                    // Moves to the next link in list order, which after the ascending sort is the
                    // next higher quality. At the last link nothing happens.
                    currentQualityIndex++
                    if (videoView.getCurrentPosition() > 0L) {
                        // The position is kept only if playback had begun, so a link that failed
                        // at once keeps the earlier resume point.
                        resumePosition = videoView.getCurrentPosition()
                    }
                    playCurrentLink()
                    Toast.makeText(this@AnimePlayer, R.string.trying_next_quality, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // States other than buffering and ready are ignored.
                    Player.STATE_BUFFERING -> progress.visibility = View.VISIBLE
                    Player.STATE_READY -> {
                        progress.visibility = View.GONE
                        if (playWhenReady) {
                            play.setImageResource(R.drawable.ic_pause)
                            // Starts the once-per-second progress loop while playing and stops it
                            // while paused.
                            delayHandler.sendEmptyMessage(0)
                        } else {
                            play.setImageResource(R.drawable.ic_play)
                            delayHandler.removeMessages(0)
                        }
                        // Every report of the ready state, including a pause or resume, saves
                        // progress and posts CHANGED_CURRENT_EPISODE.
                        saveProgress()
                        EventBus.getDefault().post(BusEvent.CHANGED_CURRENT_EPISODE)
                    }
                }
            }

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                progress.visibility = View.GONE
            }

            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int,
                                            unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                videoWidth = width
                videoHeight = height
                // Re-runs onPrepareOptionsMenu so the picture-in-picture item appears once a width
                // is known.
                invalidateOptionsMenu()
            }
        })
    }

    private fun setupPlayerListeners() {
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                // Progress is a percentage: with a duration of 1,200,000 ms, dragging to 25 seeks
                // to 300,000 ms.
                if (fromUser) videoView.seekTo((duration * value / 100).toLong())
            }

            // Auto-hide is cancelled while the user drags and set again on release.
            override fun onStartTrackingTouch(seekBar: SeekBar) = delayHandler.removeMessages(1)
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                delayHandler.sendEmptyMessageDelayed(1, controlsHideDelay)
            }
        })

        quality.setOnClickListener {

            if (currentLinksPlay.isNotEmpty()) {
                // Picking the index already in use leaves the dialog open and changes nothing. A
                // different index stores the live position as the resume point and restarts with
                // that link.
                val dialog = ChooseQualityPlayerFragment.newInstance(currentLinksPlay, currentQualityIndex)
                dialog.setOnQualitySelected { index ->
                    if (index != currentQualityIndex) {
                        dialog.dismiss(); currentQualityIndex = index
                        resumePosition = videoView.getCurrentPosition()
                        playCurrentLink()
                    }
                }
                // Dismissing always resumes playback and sets auto-hide again, since opening the
                // dialog paused playback and cancelled auto-hide.
                dialog.setOnDismiss { videoView.start(); scheduleHideControls() }
                dialog.show(supportFragmentManager, "CHOOSE_QUALITY")
                videoView.pause()
                delayHandler.removeMessages(1)
            }
        }
        play.setOnClickListener {
            if (videoView.isPlaying) videoView.pause() else videoView.start()
        }
        screenOrientation.setOnClickListener {
            // The stored preference flips between landscape and portrait; applyOrientation then
            // applies it and sets the icon again.
            var orientation = ScreenOrientationPlayer.LANDSCAPE
            if (PlayerPrefs.getScreenOrientation(this) == ScreenOrientationPlayer.LANDSCAPE) {
                orientation = ScreenOrientationPlayer.PORTRAIT
                screenOrientation.setImageResource(R.drawable.ic_screen_portrait)
            } else {
                screenOrientation.setImageResource(R.drawable.ic_screen_landscape)
            }
            PlayerPrefs.setScreenOrientation(this, orientation)
            applyOrientation()
        }
        foward10.setOnClickListener {
            val seek = videoView.getCurrentPosition() + 10_000
            // The jump is clamped at both ends: forward from 55 s in a 60 s video goes to 60 s,
            // and rewind from 4 s goes to 0.
            videoView.seekTo(if (seek > videoView.getDuration()) videoView.getDuration() else seek)
        }
        rewind10.setOnClickListener {
            val seek = videoView.getCurrentPosition() - 10_000
            videoView.seekTo(if (seek < 0) 0 else seek)
        }
        playbackSpeed.setOnClickListener {
            showPlaybackSpeedDialog(videoView.getPlaybackSpeed()) { speed ->
                videoView.setPlaybackSpeed(speed)
                // The label shows the chosen speed followed by "X", such as "1.5X".
                playbackSpeed.text = "${speed}X"
            }
        }
    }

    private fun updatePreviousButton() {
        // Previous is off at the first episode and for movies; a disabled button is drawn at half
        // opacity.
        val enabled = episodeIndex > 0 && !mAnime.isMovie
        previous.isEnabled = enabled
        previous.alpha = if (enabled) 1f else .5f
    }

    private fun updateNextButton() {
        val enabled = hasNextEpisode()
        next.isEnabled = enabled
        next.alpha = if (enabled) 1f else .5f
    }

    private fun updateProgressBar() {
        // Until onPrepared sets duration, the update is skipped but the loop still posts itself
        // every second. At 300,000 of 1,200,000 ms the bar shows 25.
        if (duration > 0) {
            val position = videoView.getCurrentPosition()
            current.text = TimeFormatter.format(position)
            seekbar.progress = (position * 100 / duration).toInt()
        }
        delayHandler.sendEmptyMessageDelayed(0, 1_000)
    }

    private fun updateSpeedLabel() {
        playbackSpeed.text = "${videoView.getPlaybackSpeed()}X"
    }

    // ─── quality helpers ────────────────────────────────────────────────────
    private fun findSdQualityIndex(): Int =
        currentLinksPlay.indexOfFirst { it.quality >= 360 }.takeIf { it >= 0 }
            ?: currentQualityIndex

    /**
     * Returns the first link at or above 720, as the SD variant does with 360, which in the
     * ascending list is the lowest link that qualifies; with no match the current index is kept.
     */
    private fun findHdQualityIndex(): Int =
        currentLinksPlay.indexOfFirst { it.quality >= 720 }.takeIf { it >= 0 }
            ?: currentQualityIndex

    /**
     * Picture-in-picture needs API 26+ and the device feature.
     */
    private fun supportPipMode(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    // ─── lifecycle overrides ────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. The intent is read before setupToolbar and showEpisodeFragment use
        // mAnime, delayHandler exists before any listener can post to it, and setContentView runs
        // before the synthetic views are used. triggerContinueWatchCheck comes last because it
        // starts loading links.
        super.onCreate(savedInstanceState)
        // The ad session is reset on entry, in onDestroy and on each new intent.
        AdsPrefs.resetSession()
        applyStatusBarColor(Color.parseColor("#90000000"))
        enterFullscreen()
        readIntentExtras()
        mAnimeDb = AnimeDb.getInstance(this)
        delayHandler = PlayerHandler(WeakReference(this))
        setContentView(R.layout.activity_main_anime)
        applyOrientation()
        initTabletMode()
        setupToolbar()
        initAudioManager()
        initVideoView()
        initGestures()
        setupPlayerListeners()
        initPictureInPictureBuilder()
        showEpisodeFragment()
        setupBanner()
        updateNextButton()
        updatePreviousButton()
        triggerContinueWatchCheck()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_player, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The exit ad is shown only when an episode was set up and links were loaded.
        if (AppConfig.isExitAdEnabled() && AdsPrefs.isAdsAllowed() && AdsPrefs.isAdsEnabled() && hasPlaybackData() &&
            !AdsPrefs.isPremium()) {
            // Clearing the listener keeps onAdClosed from calling loadLinkPlay on this destroyed
            // activity.
            InterstitialAdManager.getInstance(this).setListener(null)
            InterstitialAdManager.getInstance(this).show()
        }
        // Teardown stops the link load, the player, the banner and the subtitle loop.
        loadDisposable.dispose()
        videoView.release()
        banner.destroy()


        AdsPrefs.resetSession()
        Loader.clearLoadedUrls()
        subtitleDisposable.dispose()
        delayHandler.removeMessages(3)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On tablets, a key press while the controls are hidden only shows them and is consumed.
        if (isTablet && !isControlsVisible()) { revealControls(); return true }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean =
        super.onKeyMultiple(keyCode, repeatCount, event)

    override fun onNewIntent(startIntent: Intent?) {
        super.onNewIntent(startIntent)
        val newAnime = startIntent?.getParcelableExtra<Anime>("anime")
        val newPosition = startIntent?.getIntExtra("position_episode", 0)
        // Nothing happens when the new intent names the same anime id and the same episode index;
        // otherwise its anime and index replace the current ones.
        if (!(newAnime?.id == mAnime.id && newAnime?.id == mAnime.id && newPosition == episodeIndex)) {
            videoView.pause()
            AdsPrefs.resetSession()
            mAnime = newAnime!!
            episodeIndex = newPosition!!
            // As on an episode change: the old links and the load still pending for them go, and
            // the buttons follow the new anime and episode.
            currentLinksPlay.clear()
            loadDisposable.dispose()
            updateNextButton()
            updatePreviousButton()
            progressTracker.start()
            showEpisodeFragment()
            // The continue-watching check then loads links, without the ad step used by
            // onChangedEpisode.
            triggerContinueWatchCheck()
        }
    }

    /**
     * onNext and onPrevious ignore the view. They rely on the buttons being disabled at the ends
     * of the list to keep the index in range.
     */
    fun onNext(view: View) = onChangedEpisode(episodeIndex + 1)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.episode_drawer -> drawer.openDrawer(GravityCompat.END)
            R.id.pipMode -> {
                // Progress is saved before the window shrinks.
                saveProgress(); enterPictureInPicture()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean,
                                               newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving picture-in-picture shows the controls and sets auto-hide.
        if (isInPictureInPictureMode) hideControls() else {
            showControls(); delayHandler.sendEmptyMessageDelayed(
                1, controlsHideDelay
            )
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The picture-in-picture item appears only once a video width is known and the device
        // supports it; the episode drawer item is hidden for movies.
        menu?.findItem(R.id.pipMode)?.isVisible = videoWidth > 0 && supportPipMode()
        menu?.findItem(R.id.episode_drawer)?.isVisible = !mAnime.isMovie
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPrepared() {
        // Turns back on what loadLinkPlay disabled and records the duration that the seek bar
        // maths depend on.
        play.isEnabled = true
        foward10.isEnabled = true
        rewind10.isEnabled = true
        seekbar.isEnabled = true
        playbackSpeed.isEnabled = true
        duration = videoView.getDuration()
        total.text = TimeFormatter.format(duration)
        hideControls();
        hideSystemUi()
        updateSpeedLabel()

        // The saved position is used only when it lies inside the video: 0 plays from the start
        // and a value at or past duration is ignored, so 90,000 of 1,400,000 seeks to 1:30.
        if (resumePosition in 1 until duration) videoView.seekTo(resumePosition)
    }

    fun onPrevious(view: View) = onChangedEpisode(episodeIndex - 1)

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        // Paired with onStop, so only a video that was playing when the activity stopped restarts.
        if (resumeOnStart) { videoView.start(); resumeOnStart = false }
        super.onStart()
    }

    override fun onStop() {
        Logger.log("AnimePlayer", "onStop")
        if (videoView.isPlaying) { resumeOnStart = true; videoView.pause() }
        super.onStop()
    }

    // ─── misc UI helpers ────────────────────────────────────────────────────
    private fun applyOrientation() {
        val current = PlayerPrefs.getScreenOrientation(this)
        val landscape = current == ScreenOrientationPlayer.LANDSCAPE
        // Landscape follows the sensor, so either landscape side works; portrait is fixed.
        requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Top padding clears the status bar; in landscape, right padding also clears the
        // navigation bar.
        navigation.setPadding(
            0,
            DeviceUtils.getStatusBarHeight(this),
            if (landscape) DeviceUtils.getNavigationBarHeight(this) else 0,
            0
        )

        screenOrientation.setImageResource(
            if (landscape) R.drawable.ic_screen_portrait else R.drawable.ic_screen_landscape
        )
    }

    private fun setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_player)
        toolbar.title = mAnime.title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initTabletMode() {
        isTablet = DeviceUtils.isTablet(this)
        // Tablets wait 15 s before auto-hide.
        if (isTablet) controlsHideDelay = 15_000L
    }

    private fun initGestures() {
        handleGesturePlayer = HandleGesturePlayer(this, videoView, this)
        videoView.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Lifting the finger hides the brightness or volume label.
                infoSwipe.visibility = View.GONE
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handleGesturePlayer.onTouchEvent(motionEvent)
            }
            // Returning true consumes every touch, so gestures reach only HandleGesturePlayer, and
            // below API 18 touches have no effect.
            true
        }
    }

    private fun showEpisodeFragment() {
        try {
            val fragment = ChooseEpisodeFragment.newInstance(mAnime)
            // The drawer holds the episode list. Closing the drawer sets auto-hide, and opening it
            // cancels auto-hide.
            supportFragmentManager.beginTransaction().replace(R.id.episode_list, fragment).commit()
            drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {}
                override fun onDrawerSlide(view: View, slideOffset: Float) {}
                override fun onDrawerClosed(view: View) { delayHandler.sendEmptyMessageDelayed(
                    1, controlsHideDelay
                ) }
                override fun onDrawerOpened(view: View) = delayHandler.removeMessages(1)
            })
        } catch (ex: Exception) { ex.printStackTrace() }
    }

    private fun hasPlaybackData(): Boolean =
        ::mCurrentEpisode.isInitialized && currentLinksPlay.isNotEmpty()

    private fun saveProgress() {
        val db = AnimeDb.getInstance(this)
        // Both writes use mCurrentEpisode, so this must not run before loadLinkPlay has set it.
        // saveRecent receives a copy of the anime.
        db.saveRecent(mAnime.copy(), mCurrentEpisode.id, true)
        db.saveProgress(
            mAnime,
            mCurrentEpisode,
            videoView.getCurrentPosition(),
            videoView.getDuration()
        )
        EventBus.getDefault().post(BusEvent.UPDATE_PROGRESS_PLAY_EPISODES)
    }

    private fun showExitDialog() {
        // Playback pauses and auto-hide is cancelled while asking; the dialog cannot be cancelled,
        // so the user must either exit or continue, and continuing restarts both.
        videoView.pause()
        delayHandler.removeMessages(1)
        MaterialDialog(this).apply {
            message(R.string.exit_player_description)
            cancelable(false)
            positiveButton(R.string.title_exit) { finish() }
            negativeButton(R.string.cancel_continue_playing) {
                this@AnimePlayer.videoView.start(); delayHandler.sendEmptyMessageDelayed(1, controlsHideDelay); dismiss()
            }
            show()
        }
    }

    private fun showErrorDialog() = try {
        // Any exception from building or showing the dialog is logged instead of thrown.
        MaterialDialog(this).apply {
            title(R.string.error_network)
            message(R.string.error_play)
            negativeButton(R.string.ok)
            show()
        }
    } catch (e: Exception) { Logger.logException(e) }

    /**
     * Every finish reports RESULT_OK to the caller.
     */
    override fun finish() { setResult(Activity.RESULT_OK); super.finish() }

    override fun onBackPressed() {
        // Back closes an open drawer first, then asks before leaving a playing video; otherwise
        // back acts as usual.
        when {
            drawer.isDrawerOpen(GravityCompat.END) -> drawer.closeDrawer(GravityCompat.END)
            videoView.isPlaying -> showExitDialog()
            else -> super.onBackPressed()
        }
    }

    // Formats a signed time offset as "+mm : ss" or "-mm : ss".
    private fun formatTime(time: Long): String {
        // Minutes are not wrapped into hours: -75,000 gives "-01 : 15" and 3,725,000 gives "+62 :
        // 05".
        val negative = time < 0L
        val totalSeconds = (Math.abs(time) / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        val secondsText = if (seconds < 10) "0$seconds" else "$seconds"
        val minutesText = if (minutes < 10) "0$minutes" else "$minutes"
        return (if (negative) "-" else "+") + minutesText + " : " + secondsText
    }

    // ─── system & control visibility ────────────────────────────────────────
    private fun revealControls() { toggleSystemUi(); showControls(); scheduleHideControls() }

    private fun showControls() {
        // Cancelling the pending hide keeps controls that were just shown from vanishing at once;
        // callers set it again as needed.
        delayHandler.removeMessages(1)
        toolbar.animate().translationY(0f).start()
        bottom.animate().translationY(0f).start()
        banner.animate().translationY(0f).start()
    }

    private fun hideControls() {
        // The toolbar and bottom bar slide off screen by their own heights, and the banner moves
        // up by the banner height plus dp20. Hiding also closes the episode drawer.
        toolbar.animate().translationY(-toolbar.height.toFloat()).start()
        bottom.animate().translationY(bottom.height.toFloat()).start()
        banner.animate().translationY(
            (-resources.getDimensionPixelOffset(R.dimen.banner_height) - resources.getDimensionPixelOffset(R.dimen.dp20)).toFloat()
        ).start()
        drawer.closeDrawer(GravityCompat.END)
    }

    private fun hideAllChrome() { hideSystemUi(); hideControls() }

    private fun hideSystemUi() {
        // Unlike enterFullscreen, this also sets FULLSCREEN, so the status bar hides too.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * The controls count as visible while the toolbar is not pushed up; onSingleTap uses the
     * opposite test.
     */
    private fun isControlsVisible(): Boolean = toolbar.translationY >= 0

    private fun scheduleHideControls() {
        delayHandler.sendEmptyMessageDelayed(1, controlsHideDelay)
    }

    private fun toggleSystemUi() {
        var flags = window.decorView.systemUiVisibility
        // XOR flips three flags: after hideSystemUi set them, this clears them and the bars
        // appear; if they were already clear, it hides the bars. IMMERSIVE_STICKY is always kept.
        flags = flags xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        flags = flags xor View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags xor View.SYSTEM_UI_FLAG_FULLSCREEN
        flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = flags
    }
}
