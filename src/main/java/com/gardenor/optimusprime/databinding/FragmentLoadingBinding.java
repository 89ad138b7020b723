/*
 * Abstract binding whose only member is a constructor forwarding to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentLoadingBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentLoadingBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
