/*
 * Abstract binding whose constructor forwards component, root view and observed-field count
 * unchanged to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieShowtimeWarningBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieShowtimeWarningBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
