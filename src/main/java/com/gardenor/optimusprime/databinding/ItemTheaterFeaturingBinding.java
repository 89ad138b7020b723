/*
 * Abstract binding base with no state of its own; construction is left to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterFeaturingBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterFeaturingBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
