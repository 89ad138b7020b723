/*
 * Binds an e-ticket screen whose texts, images, code image and lock state come from
 * EticketTicketFragmentVM; a click on addGooglePay calls the view model's clickOnSaveOnGooglePlay.
 * setViewModel, invalidateAll and onFieldChange set dirty bits under the instance lock, and
 * requestRebind schedules executeBindings. That pass takes the bits, re-reads only the values
 * whose mask matches, refreshes its LiveData observers and then writes to the views. Plain getters
 * such as getTitle are re-read only when the view model is replaced or signals a change.
 * ticketIsLocked, visibilityGooglePlayButton and visibilityLoader are LiveData that are observed
 * separately.
 */
package com.gardenor.optimusprime.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.R;
import com.gardenor.optimusprime.generated.callback.OnClickListener;

/**
 * Binds the e-ticket layout to EticketTicketFragmentVM. It observes ticketIsLocked (0x1),
 * visibilityGooglePlayButton (0x2), the view model (0x4) and visibilityLoader (0x8), and 0x10
 * marks a full invalidate.
 * Clicks on addGooglePay come back through _internalCallbackOnClick.
 */
public class FragmentTicketEticketAndFoodBindingImpl extends FragmentTicketEticketAndFoodBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 19 to 27 are views found by id with no binding expression.
        sViewsWithIds.put(R.id.bg_overlay, 19);
        sViewsWithIds.put(R.id.start_label, 20);
        sViewsWithIds.put(R.id.barrier_start, 21);
        sViewsWithIds.put(R.id.date_label, 22);
        sViewsWithIds.put(R.id.seat_label, 23);
        sViewsWithIds.put(R.id.barrier_ticket, 24);
        sViewsWithIds.put(R.id.theater_label, 25);
        sViewsWithIds.put(R.id.impact_banner, 26);
        sViewsWithIds.put(R.id.food_ticket, 27);
    }
    // views
    @NonNull
    private final android.widget.ScrollView rootScroll;
    /**
     * premiumBadge, loader and rootScroll have no field in FragmentTicketEticketAndFoodBinding, so
     * only this class can reach them.
     */
    @NonNull
    private final android.widget.ImageView premiumBadge;
    @NonNull
    private final android.widget.ProgressBar loader;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Every bit is set at first, and the constructor's invalidateAll then replaces the value with
     * 0x10.
     */
    private long mDirtyFlags = -1L;
    public FragmentTicketEticketAndFoodBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is the bindings array size: slots 0 to 28 (28 is the loader, tagged).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    @SuppressLint({"RestrictedApi", "VisibleForTests"})
    private FragmentTicketEticketAndFoodBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields: 0 ticketIsLocked, 1 visibilityGooglePlayButton, 2 the view model, 3 visibilityLoader.
        super(bindingComponent, root, 4
            , (android.widget.ImageButton) bindings[18]
            , (androidx.constraintlayout.widget.Barrier) bindings[21]
            , (androidx.constraintlayout.widget.Barrier) bindings[24]
            , (android.widget.ImageView) bindings[19]
            , (com.gardenor.optimusprime.ui.common.custom.PegiImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[22]
            , (android.widget.FrameLayout) bindings[27]
            , (com.google.android.gms.ads.admanager.AdManagerAdView) bindings[26]
            , (androidx.compose.ui.platform.ComposeView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[20]
            , (android.widget.ImageView) bindings[1]
            , (androidx.compose.ui.platform.ComposeView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            );
        // The arguments above must follow the base constructor's parameter order: for example,
        // bindings[18] is addGooglePay and bindings[3] is title. These calls clear the tags that
        // mapBindings used to find the views.
        this.addGooglePay.setTag(null);
        this.cert.setTag(null);
        this.date.setTag(null);
        this.lockedTicketIcon.setTag(null);
        this.rootScroll =
            (android.widget.ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.premiumBadge =
            (android.widget.ImageView) bindings[5];
        this.premiumBadge.setTag(null);
        this.loader =
            (android.widget.ProgressBar) bindings[28];
        this.loader.setTag(null);
        this.pm.setTag(null);
        this.poster.setTag(null);
        this.qrcode.setTag(null);
        this.qrcodeTitle.setTag(null);
        this.screen.setTag(null);
        this.screenLabel.setTag(null);
        this.seat.setTag(null);
        this.start.setTag(null);
        this.still.setTag(null);
        this.swipeToUnlockButton.setTag(null);
        this.theater.setTag(null);
        this.ticketCodeNumber.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root view, so a later binding lookup from that view returns
        // this instance.
        setRootTag(root);
        // listeners
        mCallback1 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 1);
        // mCallback1 is already assigned here; the first pass installs it on addGooglePay in the
        // 0x10 block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Each rebind mask (0x10, 0x14, 0x15, 0x16, 0x1c) contains 0x10, so this single bit
                // rebinds every view.
                mDirtyFlags = 0x10L;
        }
        // Schedules executeBindings instead of running it now, so several changes in a row can
        // merge into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts variable ids 1 (buildConfig) and 4 (viewModel). Any other id returns false and
        // changes nothing.
        if (1 == variableId) {
            setBuildConfig((com.gardenor.optimusprime.BuildConfig) variable);
        }
        else if (4 == variableId) {
            setViewModel((com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBuildConfig(@Nullable com.gardenor.optimusprime.BuildConfig BuildConfig) {
        // Only stores the value that getBuildConfig returns. It sets no dirty bit and requests no
        // rebind.
        this.mBuildConfig = BuildConfig;
    }

    @Override
    public void setViewModel(@Nullable com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM ViewModel) {
        // Registers the view model as local field 2. Example: the flags gain 0x4, which lies
        // inside 0x14, 0x15, 0x16 and 0x1c, so the next pass re-reads every view-model value and
        // LiveData but skips the 0x10 block, which holds the click listener and the fixed
        // visibilities.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // In every case, only fieldId 0 marks the binding dirty. Other field ids, and local ids
        // outside 0 to 3, return false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTicketIsLocked((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelVisibilityGooglePlayButton((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModel((com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM) object, fieldId);
            case 3 :
                if (fieldId == 0) {
                    synchronized(this) {
                            mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModelTicketIsLocked(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelTicketIsLocked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisibilityGooglePlayButton(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelVisibilityGooglePlayButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while the views are
        // being written sets new bits and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the view model or a value is null: null
        // texts and images, false for visibility flags and 0 for the button visibility.
        boolean viewModelIsBarcode = false;
        boolean viewModelTicketIsLocked = false;
        java.lang.String viewModelTextBarCode = null;
        java.lang.String viewModelPosterLarge = null;
        com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM viewModel = mViewModel;
        boolean viewModelPremiumVisibility = false;
        java.lang.String viewModelDate = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelPegi = null;
        java.lang.String viewModelPm = null;
        java.lang.String viewModelScreen = null;
        java.lang.String viewModelSeats = null;
        java.lang.String viewModelStartTime = null;
        java.lang.String viewModelTheater = null;
        int viewModelVisibilityGooglePlayButton = 0;
        java.lang.String viewModelPoster = null;
        boolean notViewModelTicketIsLocked = false;
        java.lang.String viewModelNumber = null;
        boolean viewModelSeatsVisibility = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelTicketIsLocked1 = null;
        java.lang.Boolean viewModelTicketIsLockedBoolGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelVisibilityGooglePlayButton1 = null;
        java.lang.Integer viewModelVisibilityGooglePlayButtonIntGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelVisibilityLoader = null;

        if (((dirtyFlags & 0x1fL) != 0L)) {

            // The plain getters are read only for a replaced or changed view model (0x4) or a full
            // invalidate (0x10). A change in a LiveData alone does not refresh them.
            if ((dirtyFlags & 0x14L) != 0) {
                if (viewModel != null) {
                    // read viewModel.textBarCode
                    viewModelTextBarCode = viewModel.getTextBarCode();
                    // read viewModel.posterLarge
                    viewModelPosterLarge = viewModel.getPosterLarge();
                    // read viewModel.premiumVisibility
                    viewModelPremiumVisibility = viewModel.getPremiumVisibility();
                    // read viewModel.date
                    viewModelDate = viewModel.getDate();
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.pegi
                    viewModelPegi = viewModel.getPegi();
                    // read viewModel.pm
                    viewModelPm = viewModel.getPm();
                    // read viewModel.screen
                    viewModelScreen = viewModel.getScreen();
                    // read viewModel.seats
                    viewModelSeats = viewModel.getSeats();
                    // read viewModel.startTime
                    viewModelStartTime = viewModel.getStartTime();
                    // read viewModel.seatsVisibility
                    viewModelSeatsVisibility = viewModel.getSeatsVisibility();
                    // read viewModel.theater
                    viewModelTheater = viewModel.getTheater();
                    // read viewModel.poster
                    viewModelPoster = viewModel.getPoster();
                }
            }
            // 0x15 adds the ticketIsLocked bit. Example: flags 0x1 pass only this mask among the
            // four, so the pass updates only lockedTicketIcon, qrcode and ticketCodeNumber
            // visibility.
            if ((dirtyFlags & 0x15L) != 0) {



                if (viewModel != null) {
                    // read viewModel.isBarcode
                    viewModelIsBarcode = viewModel.isBarcode();
                    // read viewModel.number
                    viewModelNumber = viewModel.getNumber();
                    // read viewModel.ticketIsLocked
                    viewModelTicketIsLocked1 = viewModel.getTicketIsLocked();
                }
                // Observes the current ticketIsLocked LiveData as local field 0. A null argument,
                // when the view model is absent, stops observing the previous one. LiveData
                // changes reach onFieldChange only while a lifecycle owner is set on this binding.
                updateLiveDataRegistration(0, viewModelTicketIsLocked1);


                if (viewModelTicketIsLocked1 != null) {
                    // read viewModel.ticketIsLocked.getValue()
                    viewModelTicketIsLockedBoolGetValue = viewModelTicketIsLocked1.getValue();
                }


                // read viewModel.ticketIsLocked.getValue().booleanValue()
                viewModelTicketIsLocked = androidx.databinding.ViewDataBinding.safeUnbox(viewModelTicketIsLockedBoolGetValue);
                // read !viewModel.ticketIsLocked.getValue().booleanValue()
                notViewModelTicketIsLocked = !(viewModelTicketIsLocked);
            }
            // Example: a new visibilityGooglePlayButton value sets 0x2, which passes only 0x16, so
            // only the button's visibility is rewritten.
            if ((dirtyFlags & 0x16L) != 0) {



                if (viewModel != null) {
                    // read viewModel.visibilityGooglePlayButton
                    viewModelVisibilityGooglePlayButton1 = viewModel.getVisibilityGooglePlayButton();
                }
                updateLiveDataRegistration(1, viewModelVisibilityGooglePlayButton1);


                if (viewModelVisibilityGooglePlayButton1 != null) {
                    // read viewModel.visibilityGooglePlayButton.getValue()
                    viewModelVisibilityGooglePlayButtonIntGetValue = viewModelVisibilityGooglePlayButton1.getValue();
                }


                // read viewModel.visibilityGooglePlayButton.getValue().intValue()
                viewModelVisibilityGooglePlayButton = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibilityGooglePlayButtonIntGetValue);
            }
            // visibilityLoader is only registered here; its value is read later, when the loader
            // is updated under the same 0x1c mask.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read viewModel.visibilityLoader
                    viewModelVisibilityLoader = viewModel.getVisibilityLoader();
                }
                updateLiveDataRegistration(3, viewModelVisibilityLoader);
            }
        }
        // A null LiveData or a null value unboxes to 0, which is View.VISIBLE, so the loader shows
        // while visibilityLoader is absent or empty.
        if ((dirtyFlags & 0x1cL) != 0) {

            // The loader shows while a Google Wallet pass is fetched.
            this.loader.setVisibility(androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibilityLoader == null ? null : viewModelVisibilityLoader.getValue()));
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // When the LiveData or its value is null this receives 0, which is View.VISIBLE, so
            // the button shows until the view model supplies a value.
            this.addGooglePay.setVisibility(viewModelVisibilityGooglePlayButton);
        }
        // Only a full invalidate reaches this block, which sets the click listener and two fixed
        // visibilities that no view-model value changes.
        if ((dirtyFlags & 0x10L) != 0) {

            this.addGooglePay.setOnClickListener(mCallback1);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.qrcodeTitle, true);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.swipeToUnlockButton, false);
        }
        // These texts and images refresh only on the 0x4 or 0x10 bits. When the view model is
        // null, setPegi, setText and loadImageUrl all receive null.
        if ((dirtyFlags & 0x14L) != 0) {

            com.gardenor.optimusprime.ui.common.custom.CertificationViewKt.setPegi(this.cert, viewModelPegi);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.date, viewModelDate);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.premiumBadge, viewModelPremiumVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pm, viewModelPm);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.loadImageUrl(this.poster, viewModelPoster);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.qrcodeTitle, viewModelTextBarCode);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.screen, viewModelSeatsVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.screen, viewModelSeats);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.screenLabel, viewModelSeatsVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.seat, viewModelScreen);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.start, viewModelStartTime);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.loadImageUrl(this.still, viewModelPosterLarge);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.theater, viewModelTheater);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ticketCodeNumber, viewModelNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitle);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // A null lock value unboxes to false. lockedTicketIcon then gets false (hidden) and
            // ticketCodeNumber gets true (shown), because the two views take opposite values of
            // the same flag.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.lockedTicketIcon, viewModelTicketIsLocked);
            // viewModelNumber here comes from the 0x15 reads, but the ticketCodeNumber text is set
            // only in the 0x14 block above.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setBarOrQrCode(this.qrcode, viewModelNumber, viewModelIsBarcode, notViewModelTicketIsLocked);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.ticketCodeNumber, notViewModelTicketIsLocked);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM viewModel = mViewModel;



        // sourceId and the clicked view are not read, since addGooglePay is the only view given
        // this callback. mViewModel is read at click time, so a click while it is null does
        // nothing, and a later view model receives clicks without a new listener.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.clickOnSaveOnGooglePlay();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.ticketIsLocked
        flag 1 (0x2L): viewModel.visibilityGooglePlayButton
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): viewModel.visibilityLoader
        flag 4 (0x10L): null
    flag mapping end*/
}
