/*
 * Declares no views or variables; its one constructor hands its arguments to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentAllTicketsBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentAllTicketsBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
