package com.gardenor.optimusprime.utils

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.adapters.ListenerUtil
import com.bumptech.glide.Glide
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.OrderItem
import com.gardenor.optimusprime.ui.common.custom.StarRatingView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

// Binding adapters: the binding classes call them as BindingAdaptersKt.name(view, value).

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Unlike setVisible, a hidden text keeps its room, so the views placed against it stay put. */
fun textVisible(view: TextView, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun loadImageUrl(view: ImageView, url: String?) {
    Glide.with(view).load(url).placeholder(R.drawable.placeholder_poster).into(view)
}

/** Loads a tiny copy of the image; scaled up to the view it shows blurred, on every API level. */
fun loadBlurImageUrl(view: ImageView, url: String?) {
    Glide.with(view).load(url).override(32).into(view)
}

fun setImageTint(view: ImageView, color: Int) {
    view.imageTintList = ColorStateList.valueOf(color)
}

fun setDrawable(view: ImageView, drawable: Drawable?) {
    view.setImageDrawable(drawable)
}

fun setTabIndicatorColor(tabLayout: TabLayout, color: Int) {
    tabLayout.setSelectedTabIndicatorColor(color)
}

fun setTabTextDSColors(tabLayout: TabLayout, useDSColors: Boolean) {
    if (useDSColors) tabLayout.setTabTextColors(DSTheme.colors.text, DSTheme.colors.textSelectedTab)
}

/** Selects the bound tab (a null position leaves the selection as it is), then reports the user's taps by position. */
fun bindSelectedTab(tabLayout: TabLayout, position: Int?, onSelected: OnTabSelectedListener?, onReselected: OnTabReselectedListener?) {
    if (position != null && position != tabLayout.selectedTabPosition) tabLayout.getTabAt(position)?.select()
    val listener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) { onSelected?.onTabSelected(tab.position) }
        override fun onTabUnselected(tab: TabLayout.Tab) {}
        override fun onTabReselected(tab: TabLayout.Tab) { onReselected?.onTabReselected(tab.position) }
    }
    // Each rebind replaces the listener of the previous one instead of adding a second.
    ListenerUtil.trackListener(tabLayout, listener, R.id.selected_tab_listener)?.let { tabLayout.removeOnTabSelectedListener(it) }
    tabLayout.addOnTabSelectedListener(listener)
}

fun setFiveStarsViewNote(view: StarRatingView, note: Double) {
    view.note = note
}

fun setBackgroundSearchfield(view: View, withBorder: Boolean) {
    val density = view.resources.displayMetrics.density
    view.background = GradientDrawable().apply {
        cornerRadius = 8 * density
        setColor(DSTheme.colors.bgSearchfield)
        if (withBorder) setStroke(density.toInt().coerceAtLeast(1), DSTheme.colors.borderSearchfield)
    }
}

/** Draws the ticket code as a CODE 128 barcode or a QR code; nothing while it is empty or not to be shown. */
fun setBarOrQrCode(view: ImageView, code: String?, isBarcode: Boolean, show: Boolean) {
    if (code.isNullOrEmpty() || !show) {
        view.setImageDrawable(null)
        return
    }
    val matrix = MultiFormatWriter().encode(code, if (isBarcode) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE, 600, if (isBarcode) 200 else 600)
    val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
    view.setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
}

/** The order lines of a food ticket, one a row; the last one is the total. */
fun setOrderLines(view: TextView, lines: List<OrderItem>?) {
    view.text = lines.orEmpty().joinToString("\n") { (if (it.quantity > 0) "${it.quantity} x " else "") + "${it.name}  ${it.price}" }
}
