/*
 * Reads this app's own version name and version code from the package manager.
 */
package com.gardenor.util.application

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppsUtil {
    /**
     * Empty when the package has no version name.
     */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
