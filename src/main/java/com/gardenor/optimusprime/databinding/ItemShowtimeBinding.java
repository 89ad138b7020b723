/*
 * Abstract parent of this layout's binding; its constructor only calls ViewDataBinding's
 * constructor.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemShowtimeBinding extends androidx.databinding.ViewDataBinding {
    protected ItemShowtimeBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
