/*
 * Abstract binding type whose single constructor passes component, root and field count upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemSeparatorAutocompleteBinding extends androidx.databinding.ViewDataBinding {
    protected ItemSeparatorAutocompleteBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
