/*
 * Shows one anime's detail screen, with the poster on a blurred copy of itself, info, genres,
 * episodes, seasons and suggestions, plus watchlist, notification, download, comments and play
 * actions and several ad slots. onCreate reads the parcelled Anime and binds what it already
 * holds. loadDetail then fetches the full record when the parcel is incomplete or a swipe refresh
 * forced it. A successful fetch replaces `anime`, rebinds, and chains the episode and suggestion
 * fetches, which change that same object in place. Every subscription goes into `disposables`,
 * which onDestroy disposes. onResume registers for bus events and reloads ads, and onPause
 * unregisters and destroys the banners.
 */
package xyz.valroto.animefree.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_anime_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AnimeDb
import unnamed.ColorUtils
import unnamed.EpisodeAdapter
import unnamed.GridSpacingItemDecoration
import unnamed.GlideImages as ImageLoader
import unnamed.Logger
import unnamed.DataChangeListener
import unnamed.SeasonAdapter
import unnamed.SuggestionAdapter
import unnamed.blur
import unnamed.NetworkUtils.isConnected as isNetworkOk
import unnamed.AdsPrefs.isPremium
import unnamed.isUserAllowed
import unnamed.resolveColor
import unnamed.searchTerm
import unnamed.shouldShowRemoveAd

import xyz.valroto.animefree.R
import xyz.valroto.animefree.ads.BannerWrapper
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.bus.BusEvent
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Category
import xyz.valroto.animefree.utils.AppConfig
import xyz.valroto.animefree.view.widget.ImageViewRatio

class DetailAnimeActivity : BaseActivity() {
    /**
     * Replaced by the full record after a successful fetch; loadEpisodes and loadSuggestions then
     * set its episodes, episodeCount and suggestions in place.
     */
    private lateinit var anime: Anime
    private var fromNews = false
    /**
     * Set by swipe refresh so loadDetail fetches even a complete record. Cleared only on a
     * successful fetch, so after a failure the next loadDetail call fetches again.
     */
    private var forceReload = false
    /**
     * The poster's height in pixels from the last layout pass, used as the scroll threshold in
     * onScrollChanged. It is 0 until the poster has been laid out.
     */
    private var posterHeight = 0
    private val disposables = CompositeDisposable()
    /**
     * Kept as one instance so updatePlayButton can remove and re-add the same object instead of
     * stacking new listeners.
     */
    private val playLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { showPlayButton() }
    private lateinit var loader: Loader
    private lateinit var animeDb: AnimeDb

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw under the now transparent status bar, so the poster reaches the top
        // edge.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        // The !! throws if the extra is missing. Both Launcher.start overloads put it.
        anime = intent.getParcelableExtra("anime")!!
        fromNews = intent.getBooleanExtra("from_news", false)
        // The loader is chosen by the anime's source and serves all three fetches below.
        loader = Loader.createLoader(anime.source)
        animeDb = AnimeDb.getInstance(this)
        // The synthetic view properties used from here on resolve only after the layout is set.
        setContentView(R.layout.activity_anime_detail)
        ViewCompat.setTransitionName(poster, "poster")
        setupToolbar()
        setupSwipeRefresh()
        observePosterHeight()
        updateWatchlistButtons()
        setupScrollListener()
        bindClickListeners()
        // The parcelled data is shown at once; loadDetail fetches more only when isRefreshRequired
        // says so.
        bindDetails()
        loadDetail()
    }

    private fun setupToolbar() {
        toolbar.title = ""
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupSwipeRefresh() {
        swipeRefresh.setColorSchemeColors(resolveColor(this, R.attr.colorPrimary))
        swipeRefresh.setOnRefreshListener(::onRefresh)
    }

    /**
     * The listener stays registered, so every layout pass refreshes posterHeight.
     */
    private fun observePosterHeight() = poster.viewTreeObserver.addOnGlobalLayoutListener(::updatePosterHeight)

    private fun setupScrollListener() = scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener(::onScrollChanged))

    private fun bindClickListeners() {
        addWatchlist.setOnClickListener(::onAddWatchlistClick)
        comments.setOnClickListener(::onCommentsClick)
        download.setOnClickListener(::onDownloadClick)
        notification.setOnClickListener(::onNotificationClick)
        play.setOnClickListener(::onPlayClick)
    }

    /**
     * Runs at creation and again after each successful full fetch, so the views follow the
     * replaced `anime`.
     */
    private fun bindDetails() {
        titleAnime.text = anime.title
        updateInfo()
        ImageLoader.load(poster, anime.posterUrl, PosterTarget(poster))
        // An empty synopsis leaves the view's existing text untouched.
        if (anime.synopsis.isNotEmpty()) detailExpand.text = anime.synopsis
        notification.visibility = if (anime.isMovie) View.GONE else View.VISIBLE
        // The notification box follows the button, so both are hidden for movies.
        notificationBox.visibility = notification.visibility
        updateCategories()
        updateRateCount()
        updateEpisodes()
        updateSuggestions()
        updatePlayButton()
    }

    private inner class CategoryClickableSpan(private val context: Context, private val category: Category) : ClickableSpan() {

        override fun onClick(widget: View) = AnimeByCategoryActivity.start(context, category)

        /**
         * super is not called, so this span does not set the text color. The ForegroundColorSpan
         * from updateCategories decides the color, and the underline is turned off.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.linkColor = ContextCompat.getColor(context, R.color.grey)
        }
    }

    // Uses a blurred copy of the loaded poster as the screen background.
    private inner class PosterTarget(view: ImageViewRatio) : BitmapImageViewTarget(view) {

        /**
         * A null resource makes newBitmap null, and the background becomes a BitmapDrawable with
         * no bitmap.
         */
        override fun setResource(resource: Bitmap?) {
            super.setResource(resource)
            val newBitmap = resource?.let { blur(it, this@DetailAnimeActivity) }
            root.background = BitmapDrawable(this@DetailAnimeActivity.resources, newBitmap)
        }
    }

    private fun updateRateCount() {
        rateCount.visibility = if (anime.rating.isEmpty()) View.GONE else View.VISIBLE
        // For rating "8.5" and count 1200 this gives the rating label followed by ":  8.5 ( 1200
        // )". The text is set even while the view is hidden.
        rateCount.text = "${getString(R.string.rating)} :  ${anime.rating} ( ${anime.ratingCount} )"
    }

    private fun openSearch() {
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
    }

    private fun updateWatchlistButtons() {
        // State is read from animeDb on every call, and the icon and the background each follow
        // it, for both toggles.
        val watchlistDrawable = if (animeDb.isWatchlisted(anime.id)) R.drawable.ic_bookmark_primary else R.drawable.ic_bookmark
        addWatchlist.setImageResource(watchlistDrawable)
        val watchlistBackground = if (animeDb.isWatchlisted(anime.id)) R.drawable.bg_round_primary_light_primary else R.drawable.bg_round_primary_light
        addWatchlist.setBackgroundResource(watchlistBackground)
        val notificationDrawable = if (animeDb.isNotified(anime.id)) R.drawable.ic_notifications_primary else R.drawable.ic_notification_disabled
        notification.setImageResource(notificationDrawable)
        val notificationBackground = if (animeDb.isNotified(anime.id)) R.drawable.bg_round_primary_light_primary else R.drawable.bg_round_primary_light
        notification.setBackgroundResource(notificationBackground)
    }

    private fun updateSeasons() {
        // The container is only ever made visible here, so with no seasons it keeps the layout's
        // visibility.
        if (anime.seasons != null && anime.seasons!!.isNotEmpty()) {
            seasonsContainer.visibility = View.VISIBLE
            seasonsView.adapter = SeasonAdapter(anime.seasons!!)
            seasonsView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    private fun updateDownloadButton() {
        // Visibility changes only with network and an allowed user. Otherwise the button keeps its
        // current state.
        if (isNetworkOk() && isUserAllowed()) download.visibility = if (anime.episodes.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateNativeAds() {
        // Native ads need all four conditions; otherwise the view is hidden.
        if (AppConfig.isNativeAdsEnabled() && isUserAllowed() && isNetworkOk() && !isPremium()) {
            nativeAds.setTextRemoveAds(getString(R.string.remove_ads))
            nativeAds.setShowRemoveAd(shouldShowRemoveAd())
            nativeAds.setConfigBannerWhenNativeFail(AppConfig.bannerId())
            nativeAds.load()
        } else nativeAds.visibility = View.GONE
    }

    private fun updateSuggestions() {
        if (anime.suggestions.isNotEmpty() && isNetworkOk() && isUserAllowed()) {
            suggestionContainer.visibility = View.VISIBLE
            val adapter = SuggestionAdapter(this, anime.suggestions)
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            suggestion.adapter = adapter
            suggestion.layoutManager = layoutManager
            // This runs again after each fetch, so the old decoration is removed first to keep
            // spacing from adding up.
            if (suggestion.itemDecorationCount > 0) suggestion.removeItemDecorationAt(0)
            suggestion.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Each side gets half of spacing_20dp, so two neighbouring items end up 20dp
                    // apart.
                    outRect.right = resources.getDimensionPixelOffset(R.dimen.spacing_20dp) / 2
                    outRect.left = outRect.right
                }
            })
        } else suggestionContainer.visibility = View.GONE
    }

    private fun updatePlayButton() {
        if (isNetworkOk() && isUserAllowed()) {
            // The listener fires on every layout pass. showPlayButton only animates while alpha is
            // exactly 0, so later passes do not restart the animation.
            // The one listener is added once, however often this runs.
            if (anime.episodes.isNotEmpty()) play.viewTreeObserver.run { removeOnGlobalLayoutListener(playLayoutListener); addOnGlobalLayoutListener(playLayoutListener) }
        } else play.visibility = View.GONE
    }

    private fun showPlayButton() {
        if (play.alpha == 0f) play.animate().alpha(1f).scaleX(1f).scaleY(1f).start()
    }

    private fun updateEpisodes() {
        // Movies, no network, or a user who is not allowed hide the whole episode grid.
        if (anime.isMovie || isNetworkOk().not() || !isUserAllowed()) episodesContainer.visibility = View.GONE
        else {
            episodesContainer.visibility = View.VISIBLE
            episodesView.adapter = EpisodeAdapter(this, anime.id, anime.episodes) { episode -> playEpisode(episode) }
            val spanCount = resources.getInteger(R.integer.grid_column_count)
            val layoutManager = GridLayoutManager(this, spanCount)
            episodesView.layoutManager = layoutManager
            // The old decoration is removed before a new one is added, for the same reason as in
            // updateSuggestions.
            if (episodesView.itemDecorationCount > 0) episodesView.removeItemDecorationAt(0)
            episodesView.addItemDecoration(GridSpacingItemDecoration(resources.getInteger(R.integer.grid_column_count), resources.getDimensionPixelOffset(R.dimen.spacing_8dp)))
            episodesView.setHasFixedSize(false)
        }
    }

    private fun updateInfo() {
        Logger.debug("MYANIMELIST", anime.toString())
        // The year is hidden when empty, though its text is still set.
        yearInfo.visibility = if (anime.year.isEmpty()) View.GONE else View.VISIBLE
        yearInfo.text = anime.year
        if (anime.isMovie) {
            // An empty duration leaves durationInfo at its current visibility.
            if (anime.duration.isNotEmpty()) {
                durationInfo.text = anime.duration
                durationInfo.visibility = View.VISIBLE
            }
            episodeInfo.visibility = View.GONE
        } else {
            // Example: episodeCount 5 with totalEpisodes "12" shows "5 / 12", and an empty total
            // shows "Ep 5". A count of 0 hides the view.
            episodeInfo.text = if (anime.totalEpisodes.isNotEmpty()) "${anime.episodeCount} / ${anime.totalEpisodes}" else "Ep ${anime.episodeCount}"
            episodeInfo.visibility = if (anime.episodeCount > 0) View.VISIBLE else View.GONE
            durationInfo.visibility = View.GONE
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_anime_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val searchMenu = menu?.findItem(R.id.search)
        // Search shows only with network and an allowed user. Remove-history shows only when
        // animeDb has history for this id. refreshEpisodes calls invalidateOptionsMenu, which runs
        // this check again.
        searchMenu?.isVisible = isNetworkOk() && isUserAllowed()
        val removeHistoryMenu = menu?.findItem(R.id.removeHistory)
        removeHistoryMenu?.isVisible = animeDb.hasHistory(anime.id)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showDeleteHistoryDialog() = MaterialDialog(this).title(R.string.are_you_sure).message(R.string.delete_watchlist_message).positiveButton(R.string.ok) { dialog ->
        dialog.dismiss()
        animeDb.deleteHistory(anime, "", false)
        // Refreshing redraws episode progress and rebuilds the menu, so the remove-history item
        // disappears once no history remains.
        refreshEpisodes()
        Toast.makeText(this, R.string.watch_history_was_reset, Toast.LENGTH_SHORT).show()
    }.negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }.show()

    override fun onDestroy() {
        // Disposing cancels pending fetches, so their callbacks do not touch views after
        // destruction.
        disposables.dispose()
        // The banners are also destroyed in every onPause, through releaseBanners.
        banner.destroy()
        bannerBottom.destroy()
        Logger.debug("DetailAnimeActivity", "onDestroy")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.search -> openSearch()
            R.id.removeHistory -> showDeleteHistoryDialog()
        }
        // The super result is returned whichever item was handled.
        return super.onOptionsItemSelected(item)
    }

    private fun releaseBanners() {
        banner.destroy()
        bannerBottom.destroy()
    }

    private fun isRefreshRequired() = anime.isIncomplete || forceReload

    private fun updateCategories() {
        if (anime.categories.isNotEmpty() && isNetworkOk() && isUserAllowed()) {
            categories.visibility = View.VISIBLE
            val sText = StringBuilder()
            // Example: Action and Drama build "Action, Drama, ". trim leaves "Action, Drama,", and
            // the substring drops the final comma, giving the genre label plus " Action, Drama".
            anime.categories.forEach { category -> sText.append(category.name + ", ") }
            val string = sText.toString().trim()
            val label = getString(R.string.genre)
            val s = label + " " + string.substring(0, string.length - 1)
            val spannableString = SpannableString(s)
            anime.categories.forEach { category ->
                val name = category.name
                // The spans go on the first place each name occurs in s. A name that is not found
                // gets no span.
                val start = s.indexOf(name)
                if (start >= 0) {
                    spannableString.setSpan(CategoryClickableSpan(this, category), start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(category.color.colorValue), start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            categories.text = spannableString
            // ClickableSpan receives taps only with a LinkMovementMethod in place.
            categories.movementMethod = LinkMovementMethod()
        } else categories.visibility = View.GONE
    }

    /**
     * Returns Unit without showing the spinner when no fetch is needed. retry(7) resubscribes up
     * to seven times before the error handler runs.
     */
    private fun loadDetail() = if (isRefreshRequired()) {
        swipeRefresh.isRefreshing = true
        disposables.add(loader.fetchAnime(anime).retry(7L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ animeFull ->
            anime = animeFull
            // With the flag cleared, later loadDetail calls skip the fetch unless the new record
            // is itself incomplete.
            forceReload = false
            bindDetails()
            updateSeasons()
            // Episodes and suggestions are fetched from the full record. The spinner stays on
            // until the episode fetch finishes.
            loadEpisodes()
            loadSuggestions()
        }) { error ->
            Logger.error(Exception(error))
            // The spinner stops on failure, and forceReload keeps its value.
            swipeRefresh.isRefreshing = false
        })
    } else Unit

    /**
     * Unlike the detail and suggestion fetches this one has no retry, so one error ends it and
     * stops the spinner.
     */
    private fun loadEpisodes() = disposables.add(loader.fetchEpisodes(anime).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ episodes ->
        anime.episodes = episodes
        // The count is taken from the fetched list, and updateInfo below shows it.
        anime.episodeCount = episodes.size
        swipeRefresh.isRefreshing = false
        updateEpisodes()
        updatePlayButton()
        updateDownloadButton()
        // The bottom banner is reloaded here because its check reads isMovie from the freshly
        // fetched record.
        loadBottomBanner()
        updateInfo()
    }) { error ->
        Logger.error(Exception(error))
        swipeRefresh.isRefreshing = false
    })

    private fun loadSuggestions() = disposables.add(loader.fetchSuggestions(anime).retry(7L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ suggestions ->
        anime.suggestions = suggestions
        // Only the suggestion row is rebuilt; the spinner is left to the episode fetch.
        updateSuggestions()
    }) { error ->
        Logger.error(Exception(error))
    })

    private fun loadInteractiveAd() {
        // Loads only when the configured keyword text contains searchTerm(), along with the
        // network, user and premium checks.
        if (AppConfig.isInteractiveAdEnabled() && AppConfig.interactiveAdKeyword().contains(searchTerm()) && isNetworkOk() && isUserAllowed() && !isPremium()) interactiveAd.loadAd(true, AppConfig.interactiveAdId())
    }

    private fun playEpisode(episode: Int) {
        // `episode` is passed on as given. The play button always passes 0.
        AnimePlayer.start(this, anime, episode)
        FirebaseAnalytics.getInstance(this).logEvent("Play", Bundle.EMPTY)
    }

    private fun loadTopBanner() {
        if (AppConfig.isTopBannerEnabled() && isUserAllowed() && isNetworkOk() && !isPremium()) {
            banner.setSize(BannerWrapper.BannerSize.SMALL)
            banner.load(AppConfig.bannerId())
            banner.show()
        } else banner.visibility = View.GONE
    }

    private fun loadBottomBanner() {
        // The inner else hides the banner for movies, users who are not allowed, no network or
        // premium. The outer else hides it when the bottom banner is disabled.
        if (AppConfig.isBottomBannerEnabled()) if (!anime.isMovie && isUserAllowed() && isNetworkOk() && !isPremium()) {
            bannerBottom.load(AppConfig.bannerId())
            bannerBottom.setSize(BannerWrapper.BannerSize.LARGE)
            bannerBottom.show()
        } else bannerBottom.visibility = View.GONE else bannerBottom.visibility = View.GONE
    }

    public override fun onPause() {
        // Exceptions are printed and ignored, so pausing always reaches releaseBanners and
        // super.onPause.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Banners are destroyed on every pause, and onResume loads them again.
        releaseBanners()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        try {
            // With registration failures ignored, onEvent gets bus events only while the activity
            // is resumed.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Updates episode progress that may have changed while another screen was in front, and
        // rebuilds the menu.
        refreshEpisodes()
        loadTopBanner()
        loadBottomBanner()
        updateNativeAds()
        loadInteractiveAd()
    }

    private fun refreshEpisodes() {
        invalidateOptionsMenu()
        // The adapter must implement DataChangeListener. The cast is skipped for movies and before
        // updateEpisodes has set an adapter.
        if (!anime.isMovie && episodesView.adapter != null) (episodesView.adapter as DataChangeListener).onDataChanged()
    }

    private fun updatePosterHeight() {
        posterHeight = poster.height
    }

    private fun onNotificationClick(v: View) {
        val isNotified = animeDb.isNotified(anime.id)
        // The toast describes the new state: an anime that was notified shows the "off" message.
        Toast.makeText(this, if (isNotified) R.string.notification_off_message else R.string.notification_on_message, Toast.LENGTH_SHORT).show()
        animeDb.setNotified(anime, !isNotified)
        updateWatchlistButtons()
    }

    private fun onDownloadClick(v: View) = DownloaderActivity.start(this, anime)

    private fun onRefresh() {
        forceReload = true
        loadDetail()
    }

    private fun onAddWatchlistClick(v: View) {
        // The button is disabled during the toggle. inWatchlist holds the new state, the inverse
        // of what animeDb reported.
        addWatchlist.isEnabled = false
        val inWatchlist = animeDb.isWatchlisted(anime.id).not()
        animeDb.setWatchlisted(anime, inWatchlist)
        updateWatchlistButtons()
        addWatchlist.isEnabled = true
    }

    private fun onCommentsClick(v: View) = CommentActivity.start(this, anime)

    private fun onPlayClick(v: View) = playEpisode(0)

    private fun onScrollChanged(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Example: with a 600px poster, scrollY 600 gives the solid grey toolbar and shows the
        // title, and scrollY 599 keeps it transparent with no title.
        val backgroundColor = if (scrollY >= posterHeight) Color.parseColor("#666768") else Color.TRANSPARENT
        toolbar.setBackgroundColor(backgroundColor)
        // The status bar tint follows the toolbar colour, passed as a hex string.
        setStatusBarTint(ColorUtils.toHex(backgroundColor))
        toolbar.title = if (backgroundColor == Color.TRANSPARENT) "" else anime.title
    }

    @Subscribe
    fun onEvent(event: BusEvent) {
        // Only this event is handled; any other BusEvent is ignored.
        if (event == BusEvent.UPDATE_PROGRESS_PLAY_EPISODES) refreshEpisodes()
    }

    companion object Launcher {

        /**
         * A non-null sharedView starts a shared-element transition named "poster", the name
         * onCreate gives the poster view.
         */
        fun start(activity: Activity, anime: Anime, sharedView: View?) {
            val intent = Intent(activity, DetailAnimeActivity::class.java)
            intent.putExtra("anime", anime)
            // from_news is true exactly when the anime has an empty title.
            intent.putExtra("from_news", anime.title.isEmpty())
            if (sharedView != null) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "poster")
                ContextCompat.startActivity(activity, intent, options.toBundle())
            } else activity.startActivity(intent)
        }

        /**
         * Same extras as the overload above but with no shared-element transition, and any Context
         * can be used.
         */
        fun start(context: Context, anime: Anime) = context.startActivity(Intent(context, DetailAnimeActivity::class.java).apply {
            putExtra("anime", anime)
            putExtra("from_news", anime.title.isEmpty())
        })
    }
}
