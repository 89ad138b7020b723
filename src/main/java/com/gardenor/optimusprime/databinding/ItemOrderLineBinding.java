/*
 * Abstract binding whose protected constructor forwards its three arguments to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderLineBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderLineBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
