/*
 * Shows the given text as a short Toast on the given context.
 */
package com.gardenor.optimusprime.utils

import android.content.Context
import android.widget.Toast

object UIUtils {
    fun makeToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
