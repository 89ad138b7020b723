/*
 * Keeps final references to five views of the pick-location layout plus the bound
 * PickLocationFragmentVM. A subclass supplies the views through the constructor and implements
 * setViewModel, while getViewModel returns the stored field. inflate creates the layout detached,
 * with no parent, using the default component.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.optimusprime.R;
import com.gardenor.optimusprime.ui.movie.PickLocationFragmentVM;

/** fragment_pick_location: the search field over the list of recent locations and predictions. */
public abstract class FragmentPickLocationBinding extends ViewDataBinding {
  public final View bgLocation;

  public final View fake;

  public final View fakeLocationView;

  public final ImageView icLocation;

  public final RecyclerView listRecent;

  @Bindable
  protected PickLocationFragmentVM mViewModel;

  /**
   * The view arguments follow the field order; bgLocation, fake and fakeLocationView are all View,
   * so a mix-up would compile.
   */
  protected FragmentPickLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgLocation, View fake, View fakeLocationView, ImageView icLocation,
      RecyclerView listRecent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgLocation = bgLocation;
    this.fake = fake;
    this.fakeLocationView = fakeLocationView;
    this.icLocation = icLocation;
    this.listRecent = listRecent;
  }

  public abstract void setViewModel(@Nullable PickLocationFragmentVM viewModel);

  @Nullable
  public PickLocationFragmentVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPickLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentPickLocationBinding>inflateInternal(inflater, R.layout.fragment_pick_location, null, false, DataBindingUtil.getDefaultComponent());
  }
}
