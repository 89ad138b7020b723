/*
 * Abstract ViewDataBinding subtype whose constructor forwards component, root view and field count
 * unchanged.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderCheckoutHeaderBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderCheckoutHeaderBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
