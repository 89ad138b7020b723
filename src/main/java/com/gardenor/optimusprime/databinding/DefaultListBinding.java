/*
 * Abstract base of the default_list binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class DefaultListBinding extends androidx.databinding.ViewDataBinding {
    protected DefaultListBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
