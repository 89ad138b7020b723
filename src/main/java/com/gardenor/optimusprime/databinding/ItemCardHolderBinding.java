/*
 * Abstract layout binding; the protected constructor forwards its three arguments unchanged to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemCardHolderBinding extends androidx.databinding.ViewDataBinding {
    protected ItemCardHolderBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
