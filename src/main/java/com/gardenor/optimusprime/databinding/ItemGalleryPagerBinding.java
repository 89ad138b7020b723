/*
 * Abstract layout binding that only passes component, root view and field count to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemGalleryPagerBinding extends androidx.databinding.ViewDataBinding {
    protected ItemGalleryPagerBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
