/*
 * Abstract binding with no members beyond a constructor that forwards to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentTheaterBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentTheaterBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
