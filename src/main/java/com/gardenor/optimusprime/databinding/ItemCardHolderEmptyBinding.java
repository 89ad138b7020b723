/*
 * Abstract binding type whose constructor simply passes component, root view and field count
 * upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemCardHolderEmptyBinding extends androidx.databinding.ViewDataBinding {
    protected ItemCardHolderEmptyBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
