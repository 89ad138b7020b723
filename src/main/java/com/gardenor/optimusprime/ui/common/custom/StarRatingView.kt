package com.gardenor.optimusprime.ui.common.custom

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.gardenor.optimusprime.R
import kotlin.math.roundToInt

/** Five stars in a row, as many lit as the note (out of 5) rounds to; the others faded. */
class StarRatingView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val star = AppCompatResources.getDrawable(context, R.drawable.ic_star_on)!!.mutate()

    var note = 0.0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(height, width / 5)
        for (i in 0 until 5) {
            star.alpha = if (i < note.roundToInt()) 255 else 60
            star.setBounds(i * size, 0, (i + 1) * size, size)
            star.draw(canvas)
        }
    }
}
