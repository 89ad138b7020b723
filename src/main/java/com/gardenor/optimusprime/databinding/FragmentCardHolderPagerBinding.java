/*
 * Abstract binding with no members of its own beyond a pass-through constructor to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentCardHolderPagerBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentCardHolderPagerBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
