package com.gardenor.optimusprime.ui.common.custom

import com.gardenor.optimusprime.ui.common.views.ratingDrawableRes

/** A rating with no icon (or none at all) clears the image; the layouts show such ratings as text. */
fun setPegi(view: PegiImageView, pegi: String?) {
    val res = ratingDrawableRes(pegi)
    if (res == null) view.setImageDrawable(null) else view.setImageResource(res)
}
