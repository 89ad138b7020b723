/*
 * Exposes four views of the food ticket layout, marked non-null, and the bound
 * EticketFoodFragmentVM, leaving setViewModel to a subclass. inflate forwards a caller-chosen
 * parent and attach flag to the default binding lookup.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.R;
import com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM;

/** fragment_ticket_food_and_beverage: the food ticket of a booking, its order lines, code and "start my order". */
public abstract class FragmentTicketFoodAndBeverageBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton addGooglePay;

  @NonNull
  public final TextView orderLines;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final Button startMyOrder;

  @Bindable
  protected EticketFoodFragmentVM mViewModel;

  /**
   * Views arrive in field order; orderLines and orderStatus are both TextView, so swapping them
   * would compile.
   */
  protected FragmentTicketFoodAndBeverageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton addGooglePay, TextView orderLines, TextView orderStatus, Button startMyOrder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGooglePay = addGooglePay;
    this.orderLines = orderLines;
    this.orderStatus = orderStatus;
    this.startMyOrder = startMyOrder;
  }

  /**
   * Nullable by signature; the subclass decides how a null view model is bound.
   */
  public abstract void setViewModel(@Nullable EticketFoodFragmentVM viewModel);

  @Nullable
  public EticketFoodFragmentVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTicketFoodAndBeverageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentTicketFoodAndBeverageBinding>inflateInternal(inflater, R.layout.fragment_ticket_food_and_beverage, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
