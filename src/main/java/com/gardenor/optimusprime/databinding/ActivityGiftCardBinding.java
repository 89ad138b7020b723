/*
 * Abstract base of the activity_gift_card binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityGiftCardBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityGiftCardBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
