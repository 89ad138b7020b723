/*
 * Draws page dots for a ViewPager, redrawing when a page is selected.
 */
package com.gardenor.optimusprime.ui.common.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gardenor.optimusprime.ds.DSTheme

/** One dot per page of the pager it follows, the current page's in the accent colour; none for a single page. */
class PagerIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs), ViewPager.OnPageChangeListener {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null

    fun setViewPager(viewPager: ViewPager) {
        // Stops listening to a previous pager first, so only the current one triggers redraws.
        pager?.removeOnPageChangeListener(this)
        pager = viewPager
        viewPager.addOnPageChangeListener(this)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = pager ?: return
        val count = pager.adapter?.count ?: 0
        if (count < 2) return
        // Each dot's diameter is half the view height.
        val radius = height / 4f
        // Dots 2 radii wide with 2 radii between them, centred.
        val first = (width - (4 * count - 2) * radius) / 2 + radius
        // With width 200, height 20 and 3 pages: radius 5, the row spans 10 radii (50 px), so the
        // centres are at 80, 100 and 120.
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) DSTheme.colors.colorAccent else Color.LTGRAY
            canvas.drawCircle(first + 4 * radius * i, height / 2f, radius, paint)
        }
    }

    /**
     * Only selection redraws; scrolling and scroll-state changes are ignored, so the accent dot
     * moves once a page is selected.
     */
    override fun onPageSelected(position: Int) = invalidate()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
