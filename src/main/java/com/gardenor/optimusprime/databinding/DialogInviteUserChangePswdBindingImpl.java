/*
 * Maps the two button ids to slots 1 and 2, finds the buttons once and clears the root's binding
 * tag. With no observed fields or variables, each binding hook returns at once, setVariable
 * refuses every id, and hasPendingBindings reports false.
 */
package com.gardenor.optimusprime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.gardenor.optimusprime.R;

/** No binding expressions: the buttons are found by id and AccountFragment sets their clicks. */
public class DialogInviteUserChangePswdBindingImpl extends DialogInviteUserChangePswdBinding {
    /**
     * Slot 0 stays free for the root, which is found by its tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dialog_disconnect_user_go_to_login, 1);
        sViewsWithIds.put(R.id.dialog_disconnect_user_later, 2);
    }

    public DialogInviteUserChangePswdBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root, then the go-to-login and later buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private DialogInviteUserChangePswdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[1], (android.widget.Button) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Marks the root as bound to this instance once its lookup tag has been cleared.
        setRootTag(root);
    }
    @Override protected void executeBindings() {}
    @Override public boolean hasPendingBindings() { return false; }
    @Override public void invalidateAll() {}
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
}
