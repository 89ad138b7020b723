/*
 * Keeps a bit set of what changed and rebinds from it. setViewModel marks the model (0x2),
 * onFieldChange marks the visibility LiveData (0x1) or the model (0x2), and invalidateAll marks
 * everything (0x4). Each change requests a rebind. executeBindings then takes and clears the bits
 * under the object's lock, so a change flagged during a pass waits for the next one. The first
 * pass attaches the bottom-bar and banner listeners, and any flagged pass re-reads
 * emergencyVisibility to show or hide the banner. Clicks come back through
 * _internalCallbackOnClick by their source id.
 */
package com.gardenor.optimusprime.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.gardenor.optimusprime.ui.common.custom.PagerIndicator;
import com.gardenor.optimusprime.ui.home.MainActivityVM;
import com.gardenor.optimusprime.utils.BindingAdaptersKt;

/**
 * Binds activity_main to MainActivityVM: the bottom-bar selection and the banner's three buttons
 * go to the view model, and the banner shows while viewModel.emergencyVisibility is true (its
 * arrows are MainActivity's, which shows them by the page).
 */
public class ActivityMainBindingImpl extends ActivityMainBinding implements com.gardenor.optimusprime.generated.callback.OnClickListener.Listener {

    /**
     * The root ConstraintLayout, taken from slot 0 of the mapped views.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Source ids 1 to 3: previous, next, close.
    private final View.OnClickListener mCallback1 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 1);
    /**
     * Each callback passes its own source id back to _internalCallbackOnClick, which picks the
     * model method from it.
     */
    private final View.OnClickListener mCallback2 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 2);
    private final View.OnClickListener mCallback3 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 3);

    // flag 0 (0x1L): viewModel.emergencyVisibility, flag 1 (0x2L): viewModel, flag 2 (0x4L): full invalidate
    private long mDirtyFlags = -1L;

    /**
     * Seven slots are mapped: the root and six views, all found by their binding tags, with no
     * includes and no id table.
     */
    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: 0 is the emergencyVisibility LiveData, 1 the view model.
        super(bindingComponent, root, 2
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (PagerIndicator) bindings[3]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags that mapBindings used to find the views leaves those tags free for the
        // rest of the app.
        this.mboundView0.setTag(null);
        this.bottomNavigation.setTag(null);
        this.emergencies.setTag(null);
        this.pagerIndicator.setTag(null);
        this.previous.setTag(null);
        this.next.setTag(null);
        this.close.setTag(null);
        setRootTag(root);
        // Schedules the first pass with the full flag, which attaches the listeners.
        invalidateAll();
    }

    /**
     * Replaces the flags instead of OR-ing into them. Nothing is lost, because the 0x4 check and
     * the 0x7 check in executeBindings both fire on it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 4 is the viewModel id (DataBinderMapperImpl.InnerBrLookup).
        if (4 == variableId) {
            // A variable that is not a MainActivityVM fails this cast with ClassCastException.
            setViewModel((MainActivityVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MainActivityVM ViewModel) {
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0 || localFieldId > 1) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainActivityVM viewModel = mViewModel;
        // With no model, there is no LiveData to observe, and the next line drops any earlier
        // observer.
        LiveData<Boolean> emergencyVisibility = viewModel != null ? viewModel.getEmergencyVisibility() : null;
        // Registering on each pass makes a LiveData from a newly set model replace the old
        // observer.
        updateLiveDataRegistration(0, emergencyVisibility);
        // safeUnbox turns a missing value into false, so the banner stays hidden until the
        // LiveData holds true.
        boolean visible = safeUnbox(emergencyVisibility != null ? emergencyVisibility.getValue() : null);

        if ((dirtyFlags & 0x4L) != 0) {
            // Attached on the first bind, so MainActivity's own selectedItemId calls in onCreate
            // do not navigate a second time. The view model is read when the item is selected.
            this.bottomNavigation.setOnItemSelectedListener(item -> {
                MainActivityVM vm = mViewModel;
                // With no model, it returns false, so the tapped item is not shown as selected.
                return vm != null && vm.onNavigationItemSelected(item);
            });
            this.previous.setOnClickListener(mCallback1);
            this.next.setOnClickListener(mCallback2);
            this.close.setOnClickListener(mCallback3);
        }
        // Any flag recomputes visibility. For example, setViewModel sets only 0x2, yet the banner
        // still follows the new model's value.
        if ((dirtyFlags & 0x7L) != 0) {
            // The pager, its indicator and the close button share one visibility. The arrows are
            // left to MainActivity.
            BindingAdaptersKt.setVisible(this.emergencies, visible);
            BindingAdaptersKt.setVisible(this.pagerIndicator, visible);
            BindingAdaptersKt.setVisible(this.close, visible);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        MainActivityVM viewModel = mViewModel;
        if (viewModel == null) {
            return;
        }
        switch (sourceId) {
            case 1: viewModel.displayPrevious(); break;
            case 2: viewModel.displayNext(); break;
            case 3: viewModel.close(); break;
        }
    }
}
