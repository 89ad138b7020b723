/*
 * Declares the typed handle for the e-ticket layout: one public final field per view with an id,
 * plus two bindable variables, a BuildConfig and an EticketTicketFragmentVM, whose setters a
 * subclass implements. Callers get an instance from the static inflate or bind methods. Those
 * methods pass the layout resource to ViewDataBinding and cast the binding it returns to this
 * type. The subclass fills the view fields through the protected constructor.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.gardenor.optimusprime.BuildConfig;
import com.gardenor.optimusprime.R;
import com.gardenor.optimusprime.ui.common.custom.PegiImageView;
import com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM;

public abstract class FragmentTicketEticketAndFoodBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton addGooglePay;

  @NonNull
  public final Barrier barrierStart;

  @NonNull
  public final Barrier barrierTicket;

  @NonNull
  public final ImageView bgOverlay;

  @NonNull
  public final PegiImageView cert;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final FrameLayout foodTicket;

  @NonNull
  public final AdManagerAdView impactBanner;

  @NonNull
  public final ComposeView lockedTicketIcon;

  @NonNull
  public final TextView pm;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final TextView qrcodeTitle;

  @NonNull
  public final TextView screen;

  @NonNull
  public final TextView screenLabel;

  @NonNull
  public final TextView seat;

  @NonNull
  public final TextView seatLabel;

  @NonNull
  public final TextView start;

  @NonNull
  public final TextView startLabel;

  @NonNull
  public final ImageView still;

  @NonNull
  public final ComposeView swipeToUnlockButton;

  @NonNull
  public final TextView theater;

  @NonNull
  public final TextView theaterLabel;

  @NonNull
  public final TextView ticketCodeNumber;

  @NonNull
  public final TextView title;

  /**
   * Holds the last value given to setBuildConfig, or null until one is set.
   */
  @Bindable
  protected BuildConfig mBuildConfig;

  /**
   * Holds the last view model given to setViewModel. It stays null until one is set, so any reader
   * must check for null.
   */
  @Bindable
  protected EticketTicketFragmentVM mViewModel;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks. The views must arrive
   * in exactly this parameter order, because a subclass passes them by position from its bindings
   * array.
   */
  protected FragmentTicketEticketAndFoodBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton addGooglePay, Barrier barrierStart, Barrier barrierTicket,
      ImageView bgOverlay, PegiImageView cert, TextView date, TextView dateLabel,
      FrameLayout foodTicket, AdManagerAdView impactBanner, ComposeView lockedTicketIcon, TextView pm, ImageView poster,
      ImageView qrcode, TextView qrcodeTitle, TextView screen, TextView screenLabel, TextView seat,
      TextView seatLabel, TextView start, TextView startLabel, ImageView still,
      ComposeView swipeToUnlockButton, TextView theater, TextView theaterLabel,
      TextView ticketCodeNumber, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGooglePay = addGooglePay;
    this.barrierStart = barrierStart;
    this.barrierTicket = barrierTicket;
    this.bgOverlay = bgOverlay;
    this.cert = cert;
    this.date = date;
    this.dateLabel = dateLabel;
    this.foodTicket = foodTicket;
    this.impactBanner = impactBanner;
    this.lockedTicketIcon = lockedTicketIcon;
    this.pm = pm;
    this.poster = poster;
    this.qrcode = qrcode;
    this.qrcodeTitle = qrcodeTitle;
    this.screen = screen;
    this.screenLabel = screenLabel;
    this.seat = seat;
    this.seatLabel = seatLabel;
    this.start = start;
    this.startLabel = startLabel;
    this.still = still;
    this.swipeToUnlockButton = swipeToUnlockButton;
    this.theater = theater;
    this.theaterLabel = theaterLabel;
    this.ticketCodeNumber = ticketCodeNumber;
    this.title = title;
  }

  /**
   * The subclass decides whether a new value leads to a rebind.
   */
  public abstract void setBuildConfig(@Nullable BuildConfig buildConfig);

  @Nullable
  public BuildConfig getBuildConfig() {
    return mBuildConfig;
  }

  public abstract void setViewModel(@Nullable EticketTicketFragmentVM viewModel);

  @Nullable
  public EticketTicketFragmentVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component held by DataBindingUtil. When attachToRoot is false, the
   * parent is used only to build layout parameters for the root view.
   */
  @NonNull
  public static FragmentTicketEticketAndFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.fragment_ticket_eticket_and_food with the given component, which may be
   * null.
   */
  @NonNull
  @Deprecated
  public static FragmentTicketEticketAndFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTicketEticketAndFoodBinding>inflateInternal(inflater, R.layout.fragment_ticket_eticket_and_food, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the root view gets no layout parameters from
   * a container.
   */
  @NonNull
  public static FragmentTicketEticketAndFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTicketEticketAndFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTicketEticketAndFoodBinding>inflateInternal(inflater, R.layout.fragment_ticket_eticket_and_food, null, false, component);
  }

  /**
   * Binds to a view that is already inflated. The view must come from this layout, because the
   * layout id is passed to the base bind and its result is cast to this type.
   */
  @NonNull
  public static FragmentTicketEticketAndFoodBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTicketEticketAndFoodBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentTicketEticketAndFoodBinding)bind(component, view, R.layout.fragment_ticket_eticket_and_food);
  }
}
