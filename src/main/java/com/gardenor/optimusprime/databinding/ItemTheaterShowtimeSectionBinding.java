/*
 * Abstract binding base that forwards component, root view and field count straight to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterShowtimeSectionBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterShowtimeSectionBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
