/*
 * Abstract binding base with no state of its own; construction is left wholly to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemShowtimeSuggestionBinding extends androidx.databinding.ViewDataBinding {
    protected ItemShowtimeSuggestionBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
