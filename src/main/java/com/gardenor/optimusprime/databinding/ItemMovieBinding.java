/*
 * Abstract ViewDataBinding subtype whose constructor forwards its three arguments upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
