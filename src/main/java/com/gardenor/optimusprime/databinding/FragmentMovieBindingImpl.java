/*
 * Binds a movie-details screen to a MovieFragmentVM. It holds the screen's views, watches nineteen
 * LiveData properties of the view model and the view model object itself, and copies their values
 * and the colours from DSTheme into those views. Changes come in through setViewModel and
 * onFieldChange, which only set bits in the shared mDirtyFlags mask under a lock and request a
 * rebind. executeBindings later takes a snapshot of that mask, clears it and updates only the
 * views whose bits are set. Bit 20 is the full-refresh bit: invalidateAll sets only this bit, and
 * it alone rereads theme colours and attaches click listeners. Bits 19 and 20 are in every other
 * mask, so either one rereads every property. Clicks and tab events come back through five
 * listener objects, whose source ids route to the view model.
 */
package com.gardenor.optimusprime.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.optimusprime.R;

/**
 * Implements the three Listener interfaces so that the callback objects built in the constructor,
 * each given this binding and a source id, can send events back into the _internalCallback
 * methods. All reads of the view model happen in executeBindings or in those methods.
 */
public class FragmentMovieBindingImpl extends FragmentMovieBinding implements com.gardenor.optimusprime.generated.callback.OnTabReselectedListener.Listener, com.gardenor.optimusprime.generated.callback.OnTabSelectedListener.Listener, com.gardenor.optimusprime.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists views that have an id but no binding expression, so mapBindings finds them by id
     * instead of by tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Puts the barrier_warning view at index 32 of the mapBindings result, the last of the 33
        // slots the public constructor asks for.
        sViewsWithIds.put(R.id.barrier_warning, 32);
    }
    /**
     * Tab-reselection listener with source id 4. It is passed to bindSelectedTab together with
     * mCallback14 each time the selected tab is rebound.
     */
    @Nullable
    private final com.gardenor.optimusprime.utils.OnTabReselectedListener mCallback13;
    /**
     * Tab-selection listener with source id 5, passed with mCallback13 to bindSelectedTab.
     */
    @Nullable
    private final com.gardenor.optimusprime.utils.OnTabSelectedListener mCallback14;
    /**
     * Click listener with source id 2. It is attached to premiumIcon on a full refresh and leads
     * to clickIceIcon.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Click listener with source id 3. It is attached to btnTrailer on a full refresh and leads to
     * showTrailer.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    /**
     * Click listener with source id 1. It is attached to icShare, which is clickable only while
     * canShare is true, and leads to shareMovie.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    /**
     * Public entry point. mapBindings walks the root view and returns 33 views at indexes 0 to 32.
     * The private constructor then casts each one to a typed field.
     */
    public FragmentMovieBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * Takes the array filled by mapBindings. Each index must hold the view type it is cast to, or
     * the cast throws ClassCastException while the binding is built.
     */
    private FragmentMovieBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 20 is the number of observed slots this binding uses: slots 0 to 18 for the LiveData
        // properties and slot 19 for the view model. It must match the cases in onFieldChange and
        // the slot numbers passed to the registration calls.
        super(bindingComponent, root, 20
            , (androidx.constraintlayout.widget.Barrier) bindings[32]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (com.gardenor.optimusprime.ui.common.custom.PegiImageView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.gardenor.optimusprime.ui.common.custom.StarRatingView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[23]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[17]
            , (com.gardenor.optimusprime.ui.common.custom.StarRatingView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[31]
            , (android.widget.TextView) bindings[30]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (com.google.android.material.tabs.TabLayout) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[18]
            );
        // mapBindings locates these views through their tags. Once each view is held in a field
        // its tag is cleared. The barrier at index 32 was found by id and is left alone.
        this.bg.setTag(null);
        this.bgBlur.setTag(null);
        this.bgOverlay.setTag(null);
        this.bgStars.setTag(null);
        this.btnTrailer.setTag(null);
        this.castList.setTag(null);
        this.castTitle.setTag(null);
        this.cert.setTag(null);
        this.certText.setTag(null);
        this.criticRating.setTag(null);
        this.criticRatingTitle.setTag(null);
        this.detailsScrollview.setTag(null);
        this.directorList.setTag(null);
        this.directorTitle.setTag(null);
        this.duration.setTag(null);
        this.fanRating.setTag(null);
        this.fanRatingTitle.setTag(null);
        this.galleryList.setTag(null);
        this.galleryTitle.setTag(null);
        this.icShare.setTag(null);
        this.icWarning.setTag(null);
        this.longSynosis.setTag(null);
        this.longSynosisTitle.setTag(null);
        this.motionLayout.setTag(null);
        this.placeholderPoster.setTag(null);
        this.poster.setTag(null);
        this.premiumIcon.setTag(null);
        this.releaseDateMovie.setTag(null);
        this.showtimesRecycler.setTag(null);
        this.tabLayout.setTag(null);
        this.warning.setTag(null);
        this.warningContainer.setTag(null);
        // Ties the root view to this binding so the binding can be found from that view later.
        setRootTag(root);
        // listeners
        mCallback13 = new com.gardenor.optimusprime.generated.callback.OnTabReselectedListener(this, 4);
        mCallback14 = new com.gardenor.optimusprime.generated.callback.OnTabSelectedListener(this, 5);
        // The second argument is the source id that _internalCallbackOnClick switches on: 2 for
        // the premium icon, 3 for the trailer button and 1 for the share icon.
        mCallback11 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 2);
        mCallback12 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 3);
        mCallback10 = new com.gardenor.optimusprime.generated.callback.OnClickListener(this, 1);
        // Requests the first pass only after all five callback fields are assigned, because that
        // pass (bit 20) attaches them to views. It also replaces the all-ones initial value of
        // mDirtyFlags with bit 20 alone.
        invalidateAll();
    }

    /**
     * Overwrites the mask with bit 20 instead of ORing it in. Because every mask tested in
     * executeBindings includes bit 20, the next pass rereads theme colours, reattaches listeners
     * and rereads every view-model property. Example: 0x100000 & 0x180004 is nonzero, so the
     * background images reload.
     */
    @Override
    public void invalidateAll() {
        // The same monitor guards every read and write of mDirtyFlags, so a bit set by an observer
        // cannot be lost between the snapshot and the clear in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x100000L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is set, that is, while a requested pass has not yet consumed the
     * mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter for callers that know only variable ids. Id 4 is the view model and is
     * forwarded to setViewModel. Any other id is ignored and reported with false. A value of the
     * wrong type for id 4 fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setViewModel((com.gardenor.optimusprime.ui.movie.MovieFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Accepts null, in which case the null checks in executeBindings leave every property at its
     * default. Only bit 19 is set, so theme colours and click listeners are not reapplied. But bit
     * 19 is in every property mask, so all nineteen LiveData properties are reread and
     * re-registered against the new view model.
     */
    @Override
    public void setViewModel(@Nullable com.gardenor.optimusprime.ui.movie.MovieFragmentVM ViewModel) {
        // Observes the view model object itself in slot 19. When it reports a change with field id
        // 0, onChangeViewModel marks bit 19 again.
        updateRegistration(19, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80000L;
        }
        // Uses the same id 4 that setVariable accepts, so observers of this binding learn that its
        // view model changed.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * The base class calls this when an object observed in a slot changes. localFieldId is the
     * slot given to updateRegistration or updateLiveDataRegistration, so case n must stay in step
     * with those calls and with bit 1<<n. Returning true tells the base class a rebind is needed.
     * An unknown slot returns false and marks nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCastVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDuration((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelStill((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelLongSynopsis((androidx.lifecycle.LiveData<android.text.Spanned>) object, fieldId);
            case 4 :
                return onChangeViewModelPressNote((androidx.lifecycle.LiveData<java.lang.Double>) object, fieldId);
            case 5 :
                return onChangeViewModelPremium((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelDirectorVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelReleasedDate((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelTrailerVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 9 :
                return onChangeViewModelShowtimesVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeViewModelDisplayPegiAsText((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelWarningVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeViewModelPoster((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeViewModelFanNote((androidx.lifecycle.LiveData<java.lang.Double>) object, fieldId);
            case 14 :
                return onChangeViewModelTabSelected((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 15 :
                return onChangeViewModelGalleryVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 16 :
                return onChangeViewModelPegi((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 17 :
                return onChangeViewModelDetailsVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 18 :
                return onChangeViewModelWarning((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeViewModel((com.gardenor.optimusprime.ui.movie.MovieFragmentVM) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler here sets exactly one bit, 0x1 for slot 0, and only when fieldId is 0, the id
     * for a change of the whole observed value. Any other field id leaves the mask alone and
     * returns false.
     */
    private boolean onChangeViewModelCastVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelCastVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDuration(androidx.lifecycle.LiveData<java.lang.String> ViewModelDuration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 uses bit 0x4, which the group with mask 0x180004 tests. A new still therefore reloads
     * both the sharp and the blurred background.
     */
    private boolean onChangeViewModelStill(androidx.lifecycle.LiveData<java.lang.String> ViewModelStill, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLongSynopsis(androidx.lifecycle.LiveData<android.text.Spanned> ViewModelLongSynopsis, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPressNote(androidx.lifecycle.LiveData<java.lang.Double> ViewModelPressNote, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPremium(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelPremium, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDirectorVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelDirectorVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReleasedDate(androidx.lifecycle.LiveData<java.lang.String> ViewModelReleasedDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTrailerVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelTrailerVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowtimesVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelShowtimesVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDisplayPegiAsText(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelDisplayPegiAsText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWarningVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelWarningVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Worked case: the poster LiveData changes, so this handler sets 0x1000. The next pass sees
     * 0x1000 & 0x181000 nonzero, rereads the poster and calls loadImageUrl on the poster view
     * only. All other groups miss bit 12 and skip.
     */
    private boolean onChangeViewModelPoster(androidx.lifecycle.LiveData<java.lang.String> ViewModelPoster, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFanNote(androidx.lifecycle.LiveData<java.lang.Double> ViewModelFanNote, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * This is the only slot that holds a MutableLiveData, and the cast in onFieldChange case 14
     * must match that type.
     */
    private boolean onChangeViewModelTabSelected(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelTabSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGalleryVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelGalleryVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPegi(androidx.lifecycle.LiveData<java.lang.String> ViewModelPegi, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDetailsVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelDetailsVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWarning(androidx.lifecycle.LiveData<java.lang.String> ViewModelWarning, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80000 is part of every property mask. A change reported by the view model object
     * therefore rereads all nineteen LiveData properties and the four plain getters on the next
     * pass.
     */
    private boolean onChangeViewModel(com.gardenor.optimusprime.ui.movie.MovieFragmentVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases. First, for each dirty group, it fetches the current LiveData from the
     * view model, re-registers it in its slot and unwraps its value into a local. Then it writes
     * those locals into the views. A group runs when its own bit, bit 19 or bit 20 is set, so each
     * group mask is 0x180000 | 1<<slot.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the snapshot and clears the mask in one locked step. A change that arrives
            // during the pass sets a bit in the cleared field and causes a further pass instead of
            // being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works against a single view model even if mViewModel is
        // replaced meanwhile.
        com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;
        com.gardenor.optimusprime.ds.DSColors dsColors = null;
        // These defaults stay in place when nothing can be read: colour 0, visibility 0, false,
        // 0.0 and null.
        int dsColorsColorAccent = 0;
        int dsColorsColorPrimary = 0;
        int dsColorsColorSecondary = 0;
        int dsColorsText = 0;
        int dsColorsBgBottomBooking = 0;
        boolean viewModelCastVisibilityGetValue = false;
        java.lang.String viewModelDurationGetValue = null;
        java.lang.String viewModelStillGetValue = null;
        android.text.Spanned viewModelLongSynopsisGetValue = null;
        double viewModelPressNoteGetValue = 0.0;
        boolean viewModelPremiumGetValue = false;
        boolean viewModelDirectorVisibilityGetValue = false;
        java.lang.String viewModelReleasedDateGetValue = null;
        int viewModelTrailerVisibilityGetValue = 0;
        int viewModelShowtimesVisibilityGetValue = 0;
        boolean viewModelCanShare = false;
        boolean viewModelRatingVisibility = false;
        int viewModelTextColor = 0;
        android.graphics.drawable.Drawable viewModelGradient = null;
        android.graphics.drawable.Drawable viewModelCanShareIcShareDrawable = null;
        boolean viewModelDisplayPegiAsTextGetValue = false;
        boolean notViewModelDisplayPegiAsTextGetValue = false;
        boolean viewModelWarningVisibilityGetValue = false;
        java.lang.String viewModelPosterGetValue = null;
        double viewModelFanNoteGetValue = 0.0;
        java.lang.Integer viewModelTabSelectedGetValue = null;
        boolean viewModelGalleryVisibilityGetValue = false;
        java.lang.String viewModelPegiGetValue = null;
        int viewModelDetailsVisibilityGetValue = 0;
        java.lang.String viewModelWarningGetValue = null;

        // Theme colours are read only on a full refresh and come from the DSTheme singleton, not
        // from the view model. If getColors returns null, all five stay 0, a fully transparent
        // colour.
        if (((dirtyFlags & 0x100000L) != 0)) {
                dsColors = com.gardenor.optimusprime.ds.DSTheme.INSTANCE.getColors();
                if (dsColors != null) {
                    dsColorsColorAccent = dsColors.getColorAccent();
                    dsColorsColorPrimary = dsColors.getColorPrimary();
                    dsColorsColorSecondary = dsColors.getColorSecondary();
                    dsColorsText = dsColors.getText();
                    dsColorsBgBottomBooking = dsColors.getBgBottomBooking();
                }
        }
        // 0x1fffff covers bits 0 to 20. With none of them set, no view-model value is read.
        if (((dirtyFlags & 0x1fffffL) != 0)) {

            // Example: castVisibility changes and slot 0 sets 0x1. Since 0x1 & 0x180001 is nonzero
            // this group reruns, while groups whose masks lack bit 0 skip.
            if (((dirtyFlags & 0x180001L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelCastVisibility = null;
                if (viewModel != null) {
                    // read viewModel.castVisibility
                    viewModelCastVisibility = viewModel.getCastVisibility();
                }
                // Re-registering on each pass moves slot 0's observer to whatever LiveData the
                // view model returns now. Passing null, when there is no view model or no
                // LiveData, stops observing the slot.
                updateLiveDataRegistration(0, viewModelCastVisibility);
                // safeUnbox turns both a missing LiveData and a null value into false, so the cast
                // views are then hidden through setVisible.
                viewModelCastVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCastVisibility != null ? viewModelCastVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x180002L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelDuration = null;
                if (viewModel != null) {
                    // read viewModel.duration
                    viewModelDuration = viewModel.getDuration();
                }
                updateLiveDataRegistration(1, viewModelDuration);
                // String values stay null when the LiveData is missing or holds null, and the
                // views then receive null.
                if (viewModelDuration != null) {
                    viewModelDurationGetValue = viewModelDuration.getValue();
                }
            }
            if (((dirtyFlags & 0x180004L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelStill = null;
                if (viewModel != null) {
                    // read viewModel.still
                    viewModelStill = viewModel.getStill();
                }
                updateLiveDataRegistration(2, viewModelStill);
                if (viewModelStill != null) {
                    viewModelStillGetValue = viewModelStill.getValue();
                }
            }
            if (((dirtyFlags & 0x180008L) != 0)) {
                androidx.lifecycle.LiveData<android.text.Spanned> viewModelLongSynopsis = null;
                if (viewModel != null) {
                    // read viewModel.longSynopsis
                    viewModelLongSynopsis = viewModel.getLongSynopsis();
                }
                updateLiveDataRegistration(3, viewModelLongSynopsis);
                if (viewModelLongSynopsis != null) {
                    viewModelLongSynopsisGetValue = viewModelLongSynopsis.getValue();
                }
            }
            if (((dirtyFlags & 0x180010L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Double> viewModelPressNote = null;
                if (viewModel != null) {
                    // read viewModel.pressNote
                    viewModelPressNote = viewModel.getPressNote();
                }
                updateLiveDataRegistration(4, viewModelPressNote);
                // A missing press note becomes 0.0, and that value is passed to the star view.
                viewModelPressNoteGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPressNote != null ? viewModelPressNote.getValue() : null);
            }
            if (((dirtyFlags & 0x180020L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelPremium = null;
                if (viewModel != null) {
                    // read viewModel.premium
                    viewModelPremium = viewModel.getPremium();
                }
                updateLiveDataRegistration(5, viewModelPremium);
                viewModelPremiumGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPremium != null ? viewModelPremium.getValue() : null);
            }
            if (((dirtyFlags & 0x180040L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelDirectorVisibility = null;
                if (viewModel != null) {
                    // read viewModel.directorVisibility
                    viewModelDirectorVisibility = viewModel.getDirectorVisibility();
                }
                updateLiveDataRegistration(6, viewModelDirectorVisibility);
                viewModelDirectorVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDirectorVisibility != null ? viewModelDirectorVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x180080L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelReleasedDate = null;
                if (viewModel != null) {
                    // read viewModel.releasedDate
                    viewModelReleasedDate = viewModel.getReleasedDate();
                }
                updateLiveDataRegistration(7, viewModelReleasedDate);
                if (viewModelReleasedDate != null) {
                    viewModelReleasedDateGetValue = viewModelReleasedDate.getValue();
                }
            }
            if (((dirtyFlags & 0x180100L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Integer> viewModelTrailerVisibility = null;
                if (viewModel != null) {
                    // read viewModel.trailerVisibility
                    viewModelTrailerVisibility = viewModel.getTrailerVisibility();
                }
                updateLiveDataRegistration(8, viewModelTrailerVisibility);
                // A missing visibility unboxes to 0, which is View.VISIBLE, so the trailer button
                // shows by default.
                viewModelTrailerVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelTrailerVisibility != null ? viewModelTrailerVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x180200L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Integer> viewModelShowtimesVisibility = null;
                if (viewModel != null) {
                    // read viewModel.showtimesVisibility
                    viewModelShowtimesVisibility = viewModel.getShowtimesVisibility();
                }
                updateLiveDataRegistration(9, viewModelShowtimesVisibility);
                viewModelShowtimesVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowtimesVisibility != null ? viewModelShowtimesVisibility.getValue() : null);
            }
            // canShare, ratingVisibility, textColor and gradient are plain getters, not LiveData,
            // so no slot observes them. They refresh only under bit 19 or 20: a new view model, a
            // change reported by the view model object, or invalidateAll.
            if (((dirtyFlags & 0x180000L) != 0)) {
                if (viewModel != null) {
                    // read viewModel.canShare, ratingVisibility, textColor and gradient
                    viewModelCanShare = viewModel.getCanShare();
                    viewModelRatingVisibility = viewModel.getRatingVisibility();
                    viewModelTextColor = viewModel.getTextColor();
                    viewModelGradient = viewModel.getGradient();
                }
                if ((dirtyFlags & 0x180000L) != 0) {
                    if (viewModelCanShare) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                // read viewModel.canShare ? @drawable/ic_share : null
                if (viewModelCanShare) {
                    // The share drawable is loaded from the icon's own context only when sharing
                    // is allowed. Otherwise the icon receives null.
                    viewModelCanShareIcShareDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.icShare.getContext(), R.drawable.ic_share);
                }
            }
            if (((dirtyFlags & 0x180400L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelDisplayPegiAsText = null;
                if (viewModel != null) {
                    // read viewModel.displayPegiAsText
                    viewModelDisplayPegiAsText = viewModel.getDisplayPegiAsText();
                }
                updateLiveDataRegistration(10, viewModelDisplayPegiAsText);
                viewModelDisplayPegiAsTextGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDisplayPegiAsText != null ? viewModelDisplayPegiAsText.getValue() : null);
                // The negated flag is kept for the cert view, while certText uses the flag itself.
                // With a missing value (false), cert gets true and certText gets false.
                notViewModelDisplayPegiAsTextGetValue = androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!viewModelDisplayPegiAsTextGetValue));
            }
            if (((dirtyFlags & 0x180800L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelWarningVisibility = null;
                if (viewModel != null) {
                    // read viewModel.warningVisibility
                    viewModelWarningVisibility = viewModel.getWarningVisibility();
                }
                updateLiveDataRegistration(11, viewModelWarningVisibility);
                viewModelWarningVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelWarningVisibility != null ? viewModelWarningVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x181000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelPoster = null;
                if (viewModel != null) {
                    // read viewModel.poster
                    viewModelPoster = viewModel.getPoster();
                }
                updateLiveDataRegistration(12, viewModelPoster);
                if (viewModelPoster != null) {
                    viewModelPosterGetValue = viewModelPoster.getValue();
                }
            }
            if (((dirtyFlags & 0x182000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Double> viewModelFanNote = null;
                if (viewModel != null) {
                    // read viewModel.fanNote
                    viewModelFanNote = viewModel.getFanNote();
                }
                updateLiveDataRegistration(13, viewModelFanNote);
                viewModelFanNoteGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFanNote != null ? viewModelFanNote.getValue() : null);
            }
            if (((dirtyFlags & 0x184000L) != 0)) {
                androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelTabSelected = null;
                if (viewModel != null) {
                    // read viewModel.tabSelected
                    viewModelTabSelected = viewModel.getTabSelected();
                }
                updateLiveDataRegistration(14, viewModelTabSelected);
                if (viewModelTabSelected != null) {
                    // Left as a boxed Integer, so a null value reaches bindSelectedTab as null
                    // instead of 0.
                    viewModelTabSelectedGetValue = viewModelTabSelected.getValue();
                }
            }
            if (((dirtyFlags & 0x188000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelGalleryVisibility = null;
                if (viewModel != null) {
                    // read viewModel.galleryVisibility
                    viewModelGalleryVisibility = viewModel.getGalleryVisibility();
                }
                updateLiveDataRegistration(15, viewModelGalleryVisibility);
                viewModelGalleryVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGalleryVisibility != null ? viewModelGalleryVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x190000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelPegi = null;
                if (viewModel != null) {
                    // read viewModel.pegi
                    viewModelPegi = viewModel.getPegi();
                }
                updateLiveDataRegistration(16, viewModelPegi);
                if (viewModelPegi != null) {
                    viewModelPegiGetValue = viewModelPegi.getValue();
                }
            }
            if (((dirtyFlags & 0x1a0000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.Integer> viewModelDetailsVisibility = null;
                if (viewModel != null) {
                    // read viewModel.detailsVisibility
                    viewModelDetailsVisibility = viewModel.getDetailsVisibility();
                }
                updateLiveDataRegistration(17, viewModelDetailsVisibility);
                // A missing value becomes 0 (View.VISIBLE), so the details scroll view shows by
                // default.
                viewModelDetailsVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDetailsVisibility != null ? viewModelDetailsVisibility.getValue() : null);
            }
            if (((dirtyFlags & 0x1c0000L) != 0)) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelWarning = null;
                if (viewModel != null) {
                    // read viewModel.warning
                    viewModelWarning = viewModel.getWarning();
                }
                updateLiveDataRegistration(18, viewModelWarning);
                if (viewModelWarning != null) {
                    viewModelWarningGetValue = viewModelWarning.getValue();
                }
            }
        }
        // batch finished
        if (((dirtyFlags & 0x180004L) != 0)) {
            // One still URL feeds both the sharp and the blurred background, so the two always
            // change together.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.loadImageUrl(this.bg, viewModelStillGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.loadBlurImageUrl(this.bgBlur, viewModelStillGetValue);
        }
        // Runs only on a full refresh. It applies the theme colours and attaches the click
        // listeners, which setViewModel alone does not repeat.
        if (((dirtyFlags & 0x100000L) != 0)) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.bg, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsBgBottomBooking));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.bgBlur, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsBgBottomBooking));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.bgStars, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsColorSecondary));
            // The listeners are attached only once. They read mViewModel when clicked, so swapping
            // the view model needs no reattachment.
            this.btnTrailer.setOnClickListener(mCallback12);
            this.castTitle.setTextColor(dsColorsText);
            this.criticRatingTitle.setTextColor(dsColorsText);
            this.directorTitle.setTextColor(dsColorsText);
            this.fanRatingTitle.setTextColor(dsColorsText);
            this.galleryTitle.setTextColor(dsColorsText);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setImageTint(this.icShare, dsColorsColorAccent);
            this.longSynosis.setTextColor(dsColorsText);
            this.longSynosisTitle.setTextColor(dsColorsText);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.motionLayout, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsColorSecondary));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.placeholderPoster, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsBgBottomBooking));
            this.premiumIcon.setOnClickListener(mCallback11);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.tabLayout, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsColorPrimary));
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setTabIndicatorColor(this.tabLayout, dsColorsColorAccent);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setTabTextDSColors(this.tabLayout, true);
            this.warning.setTextColor(dsColorsText);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.warningContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(dsColorsColorSecondary));
        }
        // Uses the four plain-getter values, so these views change only under bits 19 or 20.
        if (((dirtyFlags & 0x180000L) != 0)) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.bgOverlay, viewModelGradient);
            this.certText.setTextColor(viewModelTextColor);
            // One rating flag shows or hides both ratings and both of their titles together.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.criticRating, viewModelRatingVisibility);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.criticRatingTitle, viewModelRatingVisibility);
            this.duration.setTextColor(viewModelTextColor);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.fanRating, viewModelRatingVisibility);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.fanRatingTitle, viewModelRatingVisibility);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setDrawable(this.icShare, viewModelCanShareIcShareDrawable);
            // Attaches mCallback10 and sets the icon's clickability from canShare, so the icon
            // ignores clicks while sharing is off.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.icShare, mCallback10, viewModelCanShare);
            this.releaseDateMovie.setTextColor(viewModelTextColor);
        }
        if (((dirtyFlags & 0x180100L) != 0)) {
            // The raw int from the view model goes straight to setVisibility, so it must be one of
            // the View visibility constants.
            this.btnTrailer.setVisibility(viewModelTrailerVisibilityGetValue);
        }
        if (((dirtyFlags & 0x180001L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.castList, viewModelCastVisibilityGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.castTitle, viewModelCastVisibilityGetValue);
        }
        if (((dirtyFlags & 0x180400L) != 0)) {
            // Both certification views are driven from the displayPegiAsText slot, with opposite
            // inputs as computed above.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.cert, notViewModelDisplayPegiAsTextGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.textVisible(this.certText, viewModelDisplayPegiAsTextGetValue);
        }
        if (((dirtyFlags & 0x190000L) != 0)) {
            // One pegi string feeds both the graphic cert and the text label. Which of them shows
            // is decided by the displayPegiAsText group.
            com.gardenor.optimusprime.ui.common.custom.CertificationViewKt.setPegi(this.cert, viewModelPegiGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.certText, viewModelPegiGetValue);
        }
        if (((dirtyFlags & 0x180010L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setFiveStarsViewNote(this.criticRating, viewModelPressNoteGetValue);
        }
        if (((dirtyFlags & 0x1a0000L) != 0)) {
            this.detailsScrollview.setVisibility(viewModelDetailsVisibilityGetValue);
        }
        if (((dirtyFlags & 0x180040L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.directorList, viewModelDirectorVisibilityGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.directorTitle, viewModelDirectorVisibilityGetValue);
        }
        if (((dirtyFlags & 0x180002L) != 0)) {
            this.duration.setText(viewModelDurationGetValue);
        }
        if (((dirtyFlags & 0x182000L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setFiveStarsViewNote(this.fanRating, viewModelFanNoteGetValue);
        }
        if (((dirtyFlags & 0x188000L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.galleryList, viewModelGalleryVisibilityGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.galleryTitle, viewModelGalleryVisibilityGetValue);
        }
        // The warning icon, text and container are shown or hidden together from one slot (11).
        // The warning text itself comes from a separate slot (18).
        if (((dirtyFlags & 0x180800L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.icWarning, viewModelWarningVisibilityGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.warning, viewModelWarningVisibilityGetValue);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.warningContainer, viewModelWarningVisibilityGetValue);
        }
        if (((dirtyFlags & 0x180008L) != 0)) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.longSynosis, viewModelLongSynopsisGetValue);
        }
        if (((dirtyFlags & 0x181000L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.loadImageUrl(this.poster, viewModelPosterGetValue);
        }
        if (((dirtyFlags & 0x180020L) != 0)) {
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setVisible(this.premiumIcon, viewModelPremiumGetValue);
        }
        if (((dirtyFlags & 0x180080L) != 0)) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseDateMovie, viewModelReleasedDateGetValue);
        }
        if (((dirtyFlags & 0x180200L) != 0)) {
            this.showtimesRecycler.setVisibility(viewModelShowtimesVisibilityGetValue);
        }
        if (((dirtyFlags & 0x184000L) != 0)) {
            // Rebinds whenever tabSelected changes, passing both tab listeners each time along
            // with the possibly null selected index.
            com.gardenor.optimusprime.utils.BindingAdaptersKt.bindSelectedTab(this.tabLayout, viewModelTabSelectedGetValue, mCallback14, mCallback13);
        }
        if (((dirtyFlags & 0x1c0000L) != 0)) {
            // The warning text has its own slot, so it can change without touching the warning
            // visibility.
            this.warning.setText(viewModelWarningGetValue);
        }
    }
    // callback impls
    public final void _internalCallbackOnTabReselected(int sourceId , int position) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;



        // With no view model set, the reselection is dropped.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // sourceId is not checked because only mCallback13 reports reselection. Reselecting a
            // tab calls the same onTabSelected as selecting it, with the same position.
            viewModel.onTabSelected(position);
        }
    }
    public final void _internalCallbackOnTabSelected(int sourceId , int position) {
        // localize variables for thread safety
        // viewModel
        com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no view model set, the selection is dropped.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // sourceId is not checked because only mCallback14 reports selection.
            viewModel.onTabSelected(position);
        }
    }
    /**
     * Routes by the source id each OnClickListener was built with. Ids other than 1, 2 and 3 match
     * no case and do nothing. The clicked view argument is not used.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 2: {
                com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source id 2 comes from premiumIcon through mCallback11.
                    viewModel.clickIceIcon();
                }
                break;
            }
            case 3: {
                com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source id 3 comes from btnTrailer through mCallback12.
                    viewModel.showTrailer();
                }
                break;
            }
            case 1: {
                com.gardenor.optimusprime.ui.movie.MovieFragmentVM viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source id 1 comes from icShare through mCallback10. The icon is clickable
                    // only if canShare was true at the last pass that had bit 19 or 20 set.
                    viewModel.shareMovie();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.castVisibility
        flag 1 (0x2L): viewModel.duration
        flag 2 (0x4L): viewModel.still
        flag 3 (0x8L): viewModel.longSynopsis
        flag 4 (0x10L): viewModel.pressNote
        flag 5 (0x20L): viewModel.premium
        flag 6 (0x40L): viewModel.directorVisibility
        flag 7 (0x80L): viewModel.releasedDate
        flag 8 (0x100L): viewModel.trailerVisibility
        flag 9 (0x200L): viewModel.showtimesVisibility
        flag 10 (0x400L): viewModel.displayPegiAsText
        flag 11 (0x800L): viewModel.warningVisibility
        flag 12 (0x1000L): viewModel.poster
        flag 13 (0x2000L): viewModel.fanNote
        flag 14 (0x4000L): viewModel.tabSelected
        flag 15 (0x8000L): viewModel.galleryVisibility
        flag 16 (0x10000L): viewModel.pegi
        flag 17 (0x20000L): viewModel.detailsVisibility
        flag 18 (0x40000L): viewModel.warning
        flag 19 (0x80000L): viewModel
        flag 20 (0x100000L): DSTheme colors
        flag 21 (0x200000L): viewModel.canShare ? @drawable/ic_share : null
        flag 22 (0x400000L): viewModel.canShare ? @drawable/ic_share : null
    flag mapping end*/
}
