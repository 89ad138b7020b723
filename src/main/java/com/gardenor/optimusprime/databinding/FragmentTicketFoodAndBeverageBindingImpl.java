/*
 * Binds the food ticket views to an EticketFoodFragmentVM through dirty bits. The constructor maps
 * the tagged views, creates the two click listeners and calls invalidateAll; setViewModel and
 * LiveData changes only set bits and schedule a rebind. executeBindings takes and clears the bits
 * under the lock, then runs only the blocks whose mask overlaps them: a new view model or full
 * invalidate re-registers the LiveData and rewrites the static texts, while each LiveData bit
 * refreshes just its own view.
 */
package com.gardenor.optimusprime.databinding;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.generated.callback.OnClickListener;

/**
 * Binds the food ticket layout to EticketFoodFragmentVM. It observes orderLineList (0x1),
 * orderStatusDisplayed (0x2), startMyOrderButtonEnabled (0x4), visibilityGooglePlayButton (0x8),
 * visibilityLoader (0x10) and the view model (0x20); 0x40 marks a full invalidate. Clicks on
 * startMyOrder (1) and addGooglePay (2) come back through _internalCallbackOnClick.
 */
public class FragmentTicketFoodAndBeverageBindingImpl extends FragmentTicketFoodAndBeverageBinding implements OnClickListener.Listener {

    // views
    @NonNull
    private final android.widget.TextView title;
    /**
     * Written only from plain getters inside the 0x60 block, so these views change only when the
     * view model is set or everything is invalidated.
     */
    @NonNull
    private final android.widget.TextView theater;
    @NonNull
    private final android.widget.TextView screen;
    @NonNull
    private final android.widget.TextView date;
    @NonNull
    private final android.widget.TextView qrcodeTitle;
    @NonNull
    private final android.widget.ImageView qrcode;
    @NonNull
    private final android.widget.TextView ticketCodeNumber;
    @NonNull
    private final android.widget.ProgressBar loader;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Both listeners are built once and reattached on every view model change; the int each
     * carries becomes the sourceId in _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Starts with all bits set before the constructor's invalidateAll narrows it to 0x40; every
     * later read and write happens under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings collects the root's tagged views by index, which the private constructor then
     * unpacks.
     */
    public FragmentTicketFoodAndBeverageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the bindings array size: slots 0 to 12, all tagged.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, null));
    }
    @SuppressLint({"RestrictedApi", "VisibleForTests"})
    private FragmentTicketFoodAndBeverageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local fields: the five LiveData above, then the view model.
        super(bindingComponent, root, 6
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Button) bindings[10]
            );
        // These indices must match the layout's tags; slots 5, 9, 10 and 11 went to the base class
        // above.
        this.title = (android.widget.TextView) bindings[1];
        this.theater = (android.widget.TextView) bindings[2];
        this.screen = (android.widget.TextView) bindings[3];
        this.date = (android.widget.TextView) bindings[4];
        this.qrcodeTitle = (android.widget.TextView) bindings[6];
        this.qrcode = (android.widget.ImageView) bindings[7];
        this.ticketCodeNumber = (android.widget.TextView) bindings[8];
        this.loader = (android.widget.ProgressBar) bindings[12];
        // Clears the mapping tags on the collected views once they are stored.
        for (Object view : bindings) ((View) view).setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 2);
        // Runs last so the listeners and view fields exist before the first scheduled
        // executeBindings reads them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough: every mask in executeBindings includes
                // 0x40, so this one bit reruns every block.
                mDirtyFlags = 0x40L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 4 is the viewModel variable id. Other ids are reported as not handled.
        if (4 == variableId) {
            // A null value passes the cast and clears the view model; a value of another type
            // throws ClassCastException.
            setViewModel((com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM ViewModel) {
        // Moves the observer at local field 5 to the new view model, dropping any previous one.
        updateRegistration(5, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field n sets flag 1 << n, as the class comment maps them.
        if (fieldId == 0) {
            synchronized(this) {
                    // Example: a change to startMyOrderButtonEnabled at local field 2 sets 1 << 2
                    // = 0x4, which among the blocks in executeBindings overlaps only the 0x64
                    // mask, so only the button's enabled state is rewritten.
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        // Property changes with a nonzero fieldId are ignored, leaving the flags as they were.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and zeroes the flags in one locked step, so a change that arrives mid-pass sets a
        // fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass and its null checks use one view model even if setViewModel
        // runs meanwhile.
        com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM viewModel = mViewModel;
        com.gardenor.optimusprime.utils.Utils utils = com.gardenor.optimusprime.utils.Utils.INSTANCE;
        androidx.lifecycle.LiveData<java.util.List<com.gardenor.optimusprime.ui.common.OrderItem>> viewModelOrderLineList = viewModel == null ? null : viewModel.getOrderLineList();
        androidx.lifecycle.LiveData<java.lang.String> viewModelOrderStatusDisplayed = viewModel == null ? null : viewModel.getOrderStatusDisplayed();
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelStartMyOrderButtonEnabled = viewModel == null ? null : viewModel.getStartMyOrderButtonEnabled();
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelVisibilityGooglePlayButton = viewModel == null ? null : viewModel.getVisibilityGooglePlayButton();
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelVisibilityLoader = viewModel == null ? null : viewModel.getVisibilityLoader();

        if ((dirtyFlags & 0x60L) != 0) {
            // Points each observer at the view model's LiveData; plain values are read only when
            // the view model is set or on a full invalidate.
            updateLiveDataRegistration(0, viewModelOrderLineList);
            updateLiveDataRegistration(1, viewModelOrderStatusDisplayed);
            updateLiveDataRegistration(2, viewModelStartMyOrderButtonEnabled);
            updateLiveDataRegistration(3, viewModelVisibilityGooglePlayButton);
            updateLiveDataRegistration(4, viewModelVisibilityLoader);
            this.startMyOrder.setOnClickListener(mCallback1);
            this.addGooglePay.setOnClickListener(mCallback2);
            // With a null view model these texts and the code image keep whatever they showed
            // before.
            if (viewModel != null) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModel.getTitle());
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.theater, viewModel.getTheater());
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.screen, viewModel.getScreen());
                // date and time of the showtime, as the e-ticket shows them
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.date, utils.getDisplayDateMonthUSFormat().format(viewModel.getCompleteDate()) + " " + utils.getHourUSticket().format(viewModel.getCompleteDate()) + " " + viewModel.getPm());
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.qrcodeTitle, viewModel.getTextBarCode());
                // The same getNumber value drives the code image and the printed ticketCodeNumber,
                // so both show one code.
                com.gardenor.optimusprime.utils.BindingAdaptersKt.setBarOrQrCode(this.qrcode, viewModel.getNumber(), viewModel.isBarcode(), true);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ticketCodeNumber, viewModel.getNumber());
            }
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // Null list when there is no view model or the LiveData has no value yet.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setOrderLines(this.orderLines, viewModelOrderLineList == null ? null : viewModelOrderLineList.getValue());
        }
        if ((dirtyFlags & 0x62L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderStatus, viewModelOrderStatusDisplayed == null ? null : viewModelOrderStatusDisplayed.getValue());
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // safeUnbox turns a missing value into false, leaving the button disabled.
            this.startMyOrder.setEnabled(androidx.databinding.ViewDataBinding.safeUnbox(viewModelStartMyOrderButtonEnabled == null ? null : viewModelStartMyOrderButtonEnabled.getValue()));
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // A missing value unboxes to 0, which is View.VISIBLE, so with no view model this
            // button and the loader below both show.
            this.addGooglePay.setVisibility(androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibilityGooglePlayButton == null ? null : viewModelVisibilityGooglePlayButton.getValue()));
        }
        if ((dirtyFlags & 0x70L) != 0) {
            this.loader.setVisibility(androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibilityLoader == null ? null : viewModelVisibilityLoader.getValue()));
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read once so the null check and the call below use the same view model.
        com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM viewModel = mViewModel;
        // A click with no view model set does nothing.
        if (viewModel == null) return;
        // Only ids 1 and 2 are ever created, so the else branch is the addGooglePay click.
        if (sourceId == 1) {
            viewModel.prepareConcession(true);
        } else {
            viewModel.clickOnSaveOnGooglePlay();
        }
    }
}
