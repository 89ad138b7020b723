/*
 * Abstract ViewDataBinding subtype whose constructor passes component, root and field count to the
 * superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemFilterListMovieBinding extends androidx.databinding.ViewDataBinding {
    protected ItemFilterListMovieBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
