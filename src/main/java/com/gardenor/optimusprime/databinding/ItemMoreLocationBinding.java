/*
 * Abstract binding whose protected constructor forwards its three arguments unchanged to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMoreLocationBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMoreLocationBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
