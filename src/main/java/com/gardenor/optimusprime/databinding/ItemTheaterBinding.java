/*
 * Abstract binding type whose only member passes component, root and field count upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemTheaterBinding extends androidx.databinding.ViewDataBinding {
    protected ItemTheaterBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
