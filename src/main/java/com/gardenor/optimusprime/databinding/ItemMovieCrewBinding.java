/*
 * Declares the abstract binding type; its constructor hands component, root and field count to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieCrewBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieCrewBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
