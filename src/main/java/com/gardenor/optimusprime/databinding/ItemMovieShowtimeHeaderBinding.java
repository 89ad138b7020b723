/*
 * Abstract binding type; the constructor passes component, root view and observed-field count
 * straight to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieShowtimeHeaderBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieShowtimeHeaderBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
