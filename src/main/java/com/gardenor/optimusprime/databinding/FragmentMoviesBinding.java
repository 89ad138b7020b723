/*
 * Abstract binding for this layout; n is ViewDataBinding's count of observed local fields.
 */
package com.gardenor.optimusprime.databinding;

/**
 * Callers hold this abstract type; the Impl subclass below supplies the binding logic.
 */
public abstract class FragmentMoviesBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentMoviesBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
