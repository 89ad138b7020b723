/*
 * Declares the abstract binding for one layout; the constructor hands component, root and field
 * count to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemCancellationTicketBinding extends androidx.databinding.ViewDataBinding {
    protected ItemCancellationTicketBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
