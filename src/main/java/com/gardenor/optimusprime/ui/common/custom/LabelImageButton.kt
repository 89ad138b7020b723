/*
 * Draws the content description as centred black 14 sp text on the button and widens the button
 * enough to fit it.
 */
package com.gardenor.optimusprime.ui.common.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** An image button without art of its own: it reads its content description as its word. */
class LabelImageButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = paint.measureText(contentDescription?.toString().orEmpty()).toInt() + paddingLeft + paddingRight
        // Text width plus horizontal padding, or the width already measured if larger, is then
        // fitted to the parent's spec by resolveSize; the height stays as measured.
        setMeasuredDimension(resolveSize(maxOf(width, measuredWidth), widthMeasureSpec), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Ascent is negative, so this baseline centres the text vertically.
        canvas.drawText(contentDescription?.toString().orEmpty(), width / 2f, (height - paint.ascent() - paint.descent()) / 2, paint)
    }
}
