/*
 * Holds the six activity_main views that the subclass constructor hands in, plus the bindable view
 * model. The view fields are final and set once, so the layout's views cannot be swapped after
 * construction. setViewModel is abstract because the implementing class must also register the
 * model for change observation and schedule a rebind.
 */
package com.gardenor.optimusprime.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.gardenor.optimusprime.ui.common.custom.PagerIndicator;
import com.gardenor.optimusprime.ui.home.MainActivityVM;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** activity_main: the bottom navigation over the fragment container, and the emergencies banner. */
public abstract class ActivityMainBinding extends ViewDataBinding {
  public final BottomNavigationView bottomNavigation;

  public final ImageView close;

  public final ViewPager emergencies;

  public final ImageView next;

  public final PagerIndicator pagerIndicator;

  public final ImageView previous;

  /**
   * Written only by the subclass's setViewModel. getViewModel returns it as is, so it is null
   * until a model is set.
   */
  @Bindable
  protected MainActivityVM mViewModel;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, ImageView close, ViewPager emergencies, ImageView next,
      PagerIndicator pagerIndicator, ImageView previous) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.close = close;
    this.emergencies = emergencies;
    this.next = next;
    this.pagerIndicator = pagerIndicator;
    this.previous = previous;
  }

  /**
   * Passing null is allowed: clicks and navigation are then ignored, and the banner is hidden.
   */
  public abstract void setViewModel(@Nullable MainActivityVM viewModel);

  @Nullable
  public MainActivityVM getViewModel() {
    return mViewModel;
  }
}
