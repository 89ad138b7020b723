/*
 * Abstract layout binding; the constructor passes its three arguments straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMyTicketsBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMyTicketsBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
