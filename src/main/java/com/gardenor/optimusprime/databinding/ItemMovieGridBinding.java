/*
 * Abstract layout binding whose protected constructor forwards component, root and field count
 * unchanged.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieGridBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieGridBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
