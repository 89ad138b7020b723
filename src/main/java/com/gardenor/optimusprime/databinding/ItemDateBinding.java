/*
 * Abstract binding whose constructor hands its three arguments straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemDateBinding extends androidx.databinding.ViewDataBinding {
    protected ItemDateBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
