/*
 * Abstract binding for this layout; n is ViewDataBinding's count of observed local fields.
 */
package com.gardenor.optimusprime.databinding;

/**
 * Callers hold this abstract type; the Impl subclass below supplies the binding logic.
 */
public abstract class DialogDatePickerBinding extends androidx.databinding.ViewDataBinding {
    protected DialogDatePickerBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
