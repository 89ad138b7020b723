/*
 * Abstract base of the default_list_horizontal binding; it declares no views or variables at all.
 */
package com.gardenor.optimusprime.databinding;

public abstract class DefaultListHorizontalBinding extends androidx.databinding.ViewDataBinding {
    protected DefaultListHorizontalBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
