/*
 * Finds the four splash views once, at construction, and keeps them in the fields that
 * SplashActivity fills. The layout has no observed fields or variables. Each hook returns at once,
 * and setVariable refuses every id.
 */
package com.gardenor.optimusprime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.gardenor.optimusprime.R;

/** The layout has no binding expressions: its views are found by id, and nothing is executed. */
public class ActivitySplashBindingImpl extends ActivitySplashBinding {
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, which is
     * found by its tag rather than by id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.logo, 1);
        sViewsWithIds.put(R.id.logo_dday, 2);
        sViewsWithIds.put(R.id.version, 3);
    }

    public ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root, then logo, logo_dday and version, at 1 to 3 as the id table places
        // them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is the background, found by its tag at index 0.
        super(bindingComponent, root, 0, (View) bindings[0], (android.widget.ImageView) bindings[1],
            (android.widget.ImageView) bindings[2], (android.widget.TextView) bindings[3]);
        // The root's binding tag is cleared once it has been found, since only the root tag set
        // next marks this view as bound.
        this.background.setTag(null);
        setRootTag(root);
    }
    @Override protected void executeBindings() {}
    @Override public boolean hasPendingBindings() { return false; }
    @Override public void invalidateAll() {}
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
}
