/*
 * Abstract binding base with no state of its own; construction is left to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemRowAutocompleteBinding extends androidx.databinding.ViewDataBinding {
    protected ItemRowAutocompleteBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
