/*
 * Holds the four activity_splash views that the subclass constructor hands in: the background,
 * both logos and the version text. inflate builds the layout through the data-binding path with
 * the default component. It returns the subclass chosen for this layout, typed as this abstract
 * class.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.R;

/** activity_splash: the logo (or the D-day logo) and the version line, which SplashActivity fills. */
public abstract class ActivitySplashBinding extends ViewDataBinding {
  public final View background;

  public final ImageView logo;

  public final ImageView logoDday;

  public final TextView version;

  protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View background, ImageView logo, ImageView logoDday, TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.logo = logo;
    this.logoDday = logoDday;
    this.version = version;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed and nothing is attached, so the caller places getRoot() itself.
    return ViewDataBinding.<ActivitySplashBinding>inflateInternal(inflater, R.layout.activity_splash, null, false, DataBindingUtil.getDefaultComponent());
  }
}
