/*
 * Abstract binding base with no state of its own; its constructor arguments go unchanged to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class WidgetChooseTheaterDialogFragmentItemBinding extends androidx.databinding.ViewDataBinding {
    protected WidgetChooseTheaterDialogFragmentItemBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
