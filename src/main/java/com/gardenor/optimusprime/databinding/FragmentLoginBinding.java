/*
 * Abstract binding type with nothing but a pass-through constructor to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentLoginBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentLoginBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
