/*
 * Abstract layout binding whose constructor forwards component, root view and field count to
 * ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class FragmentTicketReceiptBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentTicketReceiptBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
