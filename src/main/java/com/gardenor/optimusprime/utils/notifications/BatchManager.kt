package com.gardenor.optimusprime.utils.notifications

import android.content.Context
import com.batch.android.Batch

object BatchManager {
    fun initBatch(context: Context) {
        Batch.start(context.applicationContext)
    }

    // Pushes can then target the users of a theater
    fun setFavoriteTheaterBatchUser(context: Context, favouriteIds: List<Int>) {
        Batch.User.editor().setAttribute("favorite_theaters", favouriteIds.joinToString(",")).save()
    }
}
