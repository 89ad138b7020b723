/*
 * Abstract layout binding whose constructor forwards component, root view and observed-field count
 * to the superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderCheckoutEmailBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderCheckoutEmailBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
