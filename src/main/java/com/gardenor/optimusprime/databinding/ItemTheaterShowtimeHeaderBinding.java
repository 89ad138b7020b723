/*
 * Abstract parent of this layout's binding; its constructor only calls the ViewDataBinding
 * constructor.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterShowtimeHeaderBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterShowtimeHeaderBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
