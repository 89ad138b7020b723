/*
 * Abstract layout binding; its constructor passes component, root view and observed-field count
 * straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderTicketFooterBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderTicketFooterBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
