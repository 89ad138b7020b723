/*
 * Empty abstract binding; its constructor just passes everything up to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentBookingErrorBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentBookingErrorBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
