/*
 * Abstract binding type that only forwards component, root view and observed-field count to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemAttributeInfosBinding extends androidx.databinding.ViewDataBinding {
    protected ItemAttributeInfosBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
