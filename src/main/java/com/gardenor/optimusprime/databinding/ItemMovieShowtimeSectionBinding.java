/*
 * Declares an abstract layout binding; its protected constructor hands component, root and field
 * count to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieShowtimeSectionBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieShowtimeSectionBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
