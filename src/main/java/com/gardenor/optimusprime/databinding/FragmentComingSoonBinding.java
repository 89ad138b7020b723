/*
 * Abstract binding that holds no views or variables and only forwards construction to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentComingSoonBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentComingSoonBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
