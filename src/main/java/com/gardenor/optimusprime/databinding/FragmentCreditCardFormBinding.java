/*
 * Abstract binding type with no views or variables; its constructor passes all arguments up
 * unchanged.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentCreditCardFormBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentCreditCardFormBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
