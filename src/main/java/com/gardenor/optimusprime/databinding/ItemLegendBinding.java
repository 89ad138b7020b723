/*
 * Abstract ViewDataBinding subtype whose constructor passes component, root and field count
 * straight upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemLegendBinding extends androidx.databinding.ViewDataBinding {
    protected ItemLegendBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
