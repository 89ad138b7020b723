/*
 * Connects a location-picking layout to a PickLocationFragmentVM in both directions.
 * executeBindings paints theme colors onto the views and copies the view model's writtenLocation
 * text into the EditText, and writtenLocationChanged copies user edits back into that
 * MutableLiveData. setViewModel, onFieldChange and invalidateAll set bits in one dirty bitmask
 * under the instance lock, and executeBindings takes and clears those bits before it touches any
 * view. The constructor ends with invalidateAll, so the first pass sets the colors, the text
 * watcher and the text together.
 */
package com.gardenor.optimusprime.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.gardenor.optimusprime.R;

public class FragmentPickLocationBindingImpl extends FragmentPickLocationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 4 to 6 of the bindings array for views found by id. mapBindings
        // fills slots 0 to 3 with the root and the three views that receive binding values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fake, 4);
        sViewsWithIds.put(R.id.fake_location_view, 5);
        sViewsWithIds.put(R.id.list_recent, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.EditText writtenLocationEdit;
    // Inverse Binding Event Handlers
    private InverseBindingListener writtenLocationChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.writtenLocation.value
            //         is viewModel.getWrittenLocation().setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(writtenLocationEdit);
            // localize variables for thread safety
            // viewModel
            com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getWrittenLocation()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGetWrittenLocation = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {



                // MutableLiveData.setValue must run on the main thread, and text watcher callbacks
                // run there.
                viewModelGetWrittenLocation = viewModel.getWrittenLocation();

                if (viewModelGetWrittenLocation != null) {
                    // write viewModel.writtenLocation.value
                    viewModelGetWrittenLocation.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };

    /**
     * Every bit is set at first, and the constructor's invalidateAll then replaces the value with
     * 0x4. Any nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = -1L;
    public FragmentPickLocationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, slots 0 to 6, which matches the highest slot index
        // used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    @SuppressLint({"RestrictedApi", "VisibleForTests"})
    private FragmentPickLocationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: 0 for writtenLocation and 1 for the view
        // model, the same ids onFieldChange handles. The view arguments must stay in the order of
        // the base constructor's parameters.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            );
        // Clears the tags that mapBindings used to find these views.
        this.bgLocation.setTag(null);
        this.icLocation.setTag(null);
        this.rootLayout =
            (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.writtenLocationEdit =
            (android.widget.EditText) bindings[3];
        this.writtenLocationEdit.setTag(null);
        // Stores this binding on the root view, so a later binding lookup from that view returns
        // this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing. 0x4 lies inside both masks that executeBindings tests
                // (0x4 and 0x7), so it already covers every other pending bit.
                mDirtyFlags = 0x4L;
        }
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
        // 4 is the viewModel variable id, the same id setViewModel passes to
        // notifyPropertyChanged. Any other id returns false and changes nothing.
        if (4 == variableId) {
            setViewModel((com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM ViewModel) {
        // Registers the new view model as local field 1, so its notifications reach onFieldChange.
        // Example: afterwards the flags include 0x2, so the next pass skips the theme colors
        // because 0x4 is clear, but it re-reads writtenLocation because 0x2 lies inside 0x7.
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelWrittenLocation((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelWrittenLocation(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelWrittenLocation, int fieldId) {
        // Only fieldId 0 marks the binding dirty. Any other id returns false and schedules no
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. A change that arrives while the views are
        // being written sets new bits and causes another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.gardenor.optimusprime.ds.DSColors colorsDsTheme = null;
        // colors
        int viewModelTintSearchfield = 0;
        int viewModelTextSearchfield = 0;
        int viewModelColorSecondary = 0;
        int viewModelHintSearchfield = 0;
        java.lang.String viewModelWrittenLocationValue = null;
        android.graphics.drawable.Drawable viewModelColorSecondaryConverterConvertColorToDrawable = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelWrittenLocation = null;
        com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM viewModel = mViewModel;

        // The theme colors come from DSTheme.INSTANCE, which this binding does not observe, so
        // they are read only on a full invalidate. If getColors returns null, all four colors stay
        // 0.
        if ((dirtyFlags & 0x4L) != 0) {
                // read com.gardenor.optimusprime.ds.DSTheme.INSTANCE
                colorsDsTheme = com.gardenor.optimusprime.ds.DSTheme.INSTANCE.getColors();


                if (colorsDsTheme != null) {
                    // read colors.textSearchfield
                    viewModelTextSearchfield = colorsDsTheme.getTextSearchfield();
                    // read colors.colorSecondary
                    viewModelColorSecondary = colorsDsTheme.getColorSecondary();
                    // read colors.tintSearchfield
                    viewModelTintSearchfield = colorsDsTheme.getTintSearchfield();
                    // read colors.hintSearchfield
                    viewModelHintSearchfield = colorsDsTheme.getHintSearchfield();
                }
        }
        // 0x7 matches any of the three bits. Example: flags 0x1 from a new text value skip the
        // color block but still reach setText below.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.writtenLocation
                    viewModelWrittenLocation = viewModel.getWrittenLocation();
                }
                // Observes the current LiveData as local field 0. When the view model is absent
                // this passes null, which stops observing the previous LiveData and leaves the
                // text bound to null.
                updateLiveDataRegistration(0, viewModelWrittenLocation);


                if (viewModelWrittenLocation != null) {
                    // read viewModel.writtenLocation.value
                    viewModelWrittenLocationValue = viewModelWrittenLocation.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            com.gardenor.optimusprime.utils.BindingAdaptersKt.setBackgroundSearchfield(this.bgLocation, true);
            com.gardenor.optimusprime.utils.BindingAdaptersKt.setImageTint(this.icLocation, viewModelTintSearchfield);
            viewModelColorSecondaryConverterConvertColorToDrawable = androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelColorSecondary);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, viewModelColorSecondaryConverterConvertColorToDrawable);
            this.writtenLocationEdit.setTextColor(viewModelTextSearchfield);
            this.writtenLocationEdit.setHintTextColor(viewModelHintSearchfield);
            // The watcher is installed only on a full invalidate. It reads mViewModel each time it
            // fires, so a later setViewModel needs no new watcher.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.writtenLocationEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, writtenLocationChanged);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A user edit returns here: the listener's setValue sets bit 0x1, and this line then
            // writes the same string back to the EditText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.writtenLocationEdit, viewModelWrittenLocationValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.writtenLocation
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
