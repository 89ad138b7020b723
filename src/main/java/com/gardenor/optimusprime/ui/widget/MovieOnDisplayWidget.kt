/*
 * On each update it loads the now-playing movies off the main thread, then writes the same text
 * and the same tap action into every widget instance.
 */
package com.gardenor.optimusprime.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.splash.SplashActivity
import com.gardenor.optimusprime.utils.InjectorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Home screen widget listing the movies now playing; a tap opens the app.
 */
class MovieOnDisplayWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast alive after onUpdate returns, until finish runs in the
        // finally block; that block runs even when loading throws.
        val pending = goAsync()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Null titles are dropped and at most five are joined, one per line: eight titled
                // movies give five lines.
                val titles = InjectorUtils.provideRepository(context).getNowPlayingMovies()
                    .mapNotNull { it.title }.take(5).joinToString("\n")
                // Built once and shared by all instances; FLAG_IMMUTABLE stops the app receiving
                // it from changing the intent.
                val open = PendingIntent.getActivity(
                    context, 0, Intent(context, SplashActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                appWidgetIds.forEach { id ->
                    val views = RemoteViews(context.packageName, R.layout.widget_movie_on_display)
                    views.setTextViewText(R.id.widget_movies, titles)
                    views.setOnClickPendingIntent(R.id.widget_root, open)
                    appWidgetManager.updateAppWidget(id, views)
                }
            } finally {
                pending.finish()
            }
        }
    }
}
