/*
 * Abstract binding base that forwards component, root view and field count to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemSectionAutocompleteBinding extends androidx.databinding.ViewDataBinding {
    protected ItemSectionAutocompleteBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
