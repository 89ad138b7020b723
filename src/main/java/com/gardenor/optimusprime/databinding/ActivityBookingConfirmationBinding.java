/*
 * Abstract base of the activity_booking_confirmation binding; it declares no views or variables at
 * all.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityBookingConfirmationBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityBookingConfirmationBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
