/*
 * Abstract layout binding; the protected constructor forwards component, root view and field count
 * upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemEmergencyBinding extends androidx.databinding.ViewDataBinding {
    protected ItemEmergencyBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
