/*
 * Declares the abstract binding type; its constructor forwards all three arguments unchanged to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemGalleryListBinding extends androidx.databinding.ViewDataBinding {
    protected ItemGalleryListBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
