package unnamed

import com.google.android.exoplayer2.analytics.AnalyticsListener

/** An ExoPlayer AnalyticsListener with every callback empty, to override only the ones wanted. */
open class AnalyticsListenerAdapter : AnalyticsListener
