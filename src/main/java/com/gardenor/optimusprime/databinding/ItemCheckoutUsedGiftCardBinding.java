/*
 * Declares an abstract ViewDataBinding subtype; its constructor forwards component, root and field
 * count unchanged.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemCheckoutUsedGiftCardBinding extends androidx.databinding.ViewDataBinding {
    protected ItemCheckoutUsedGiftCardBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
