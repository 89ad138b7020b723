/*
 * Abstract binding base that forwards its constructor arguments unchanged to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemShowtimeFilterBinding extends androidx.databinding.ViewDataBinding {
    protected ItemShowtimeFilterBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
