/*
 * Empty abstract binding whose constructor sends all arguments to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentPickSeatsBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentPickSeatsBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
