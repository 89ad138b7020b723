/*
 * Abstract binding type; its protected constructor passes component, root view and field count
 * straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderCheckoutFooterBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderCheckoutFooterBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
