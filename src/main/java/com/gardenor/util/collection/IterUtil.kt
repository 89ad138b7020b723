/*
 * A null-tolerant emptiness check, where a null collection counts as empty.
 */
package com.gardenor.util.collection

object IterUtil {
    @JvmStatic
    fun isEmpty(c: Collection<*>?): Boolean = c == null || c.isEmpty()
}
