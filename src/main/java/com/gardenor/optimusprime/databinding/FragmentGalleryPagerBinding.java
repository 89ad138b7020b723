/*
 * Abstract binding base forwarding component, root and field count straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentGalleryPagerBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentGalleryPagerBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
