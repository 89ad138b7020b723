/*
 * Abstract binding base with no state of its own; construction is left wholly to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterShowtimeRowBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterShowtimeRowBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
