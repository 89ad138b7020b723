/*
 * Abstract binding type whose single constructor passes component, root view and field count
 * upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterPricingTitleBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterPricingTitleBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
