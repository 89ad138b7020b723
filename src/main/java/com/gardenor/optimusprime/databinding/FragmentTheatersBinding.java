/*
 * Declares no views or variables; construction is forwarded unchanged to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentTheatersBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentTheatersBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
