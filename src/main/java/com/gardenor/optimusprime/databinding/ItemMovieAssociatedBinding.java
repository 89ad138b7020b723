/*
 * Abstract layout binding; its constructor passes component, root view and field count to the
 * superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieAssociatedBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieAssociatedBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
