/*
 * Abstract binding type whose only member passes component, root and field count upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemPaymentBinding extends androidx.databinding.ViewDataBinding {
    protected ItemPaymentBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
