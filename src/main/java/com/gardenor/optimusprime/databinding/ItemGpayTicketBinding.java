/*
 * Abstract binding type; its protected constructor forwards its three arguments to the superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemGpayTicketBinding extends androidx.databinding.ViewDataBinding {
    protected ItemGpayTicketBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
