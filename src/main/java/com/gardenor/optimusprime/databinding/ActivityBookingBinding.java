/*
 * Abstract base of the activity_booking binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityBookingBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityBookingBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
