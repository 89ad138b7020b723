/*
 * Abstract base of the activity_booking_error binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityBookingErrorBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityBookingErrorBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
