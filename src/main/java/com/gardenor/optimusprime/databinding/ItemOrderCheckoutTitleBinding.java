/*
 * Declares an abstract layout binding; the constructor hands component, root view and field count
 * to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderCheckoutTitleBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderCheckoutTitleBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
