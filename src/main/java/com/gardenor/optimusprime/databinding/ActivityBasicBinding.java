/*
 * Abstract base of the activity_basic binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityBasicBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityBasicBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
