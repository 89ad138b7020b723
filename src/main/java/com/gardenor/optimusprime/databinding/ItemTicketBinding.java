/*
 * Abstract parent of this layout's binding; its constructor only calls ViewDataBinding's.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTicketBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTicketBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
