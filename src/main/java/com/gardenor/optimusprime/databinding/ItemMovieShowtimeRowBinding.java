/*
 * Abstract ViewDataBinding subtype whose constructor forwards its three arguments to the
 * superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemMovieShowtimeRowBinding extends androidx.databinding.ViewDataBinding {
    protected ItemMovieShowtimeRowBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
