/*
 * Abstract base of the activity_trailer binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityTrailerBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityTrailerBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
