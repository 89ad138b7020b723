/*
 * Has no views or variables of its own; construction just forwards to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentIceEmphasisBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentIceEmphasisBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
