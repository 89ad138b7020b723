/*
 * Concrete binding with no variables, watched fields or pending work; every hook is empty or
 * returns false.
 */
package com.gardenor.optimusprime.databinding;

/** No screen shows item_showtime_loading yet, so nothing is bound. */
public class ItemShowtimeLoadingBindingImpl extends ItemShowtimeLoadingBinding {
    public ItemShowtimeLoadingBindingImpl(androidx.databinding.DataBindingComponent c, android.view.View root) { super(c, root, 0); setRootTag(root); }
    @Override protected void executeBindings() {}
    /**
     * Reports no pending work at any time, since nothing is ever bound.
     */
    @Override public boolean hasPendingBindings() { return false; }
    @Override public void invalidateAll() {}
    @Override protected boolean onFieldChange(int id, Object o, int fieldId) { return false; }
    @Override public boolean setVariable(int id, Object o) { return false; }
}
