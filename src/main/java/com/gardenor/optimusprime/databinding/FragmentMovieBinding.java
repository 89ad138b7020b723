/*
 * Holds typed references to the movie layout's views and to the MovieFragmentVM bound to it. A
 * concrete subclass locates the views, hands them to the protected constructor in a fixed order,
 * and implements setViewModel, while getViewModel only returns the stored field. The static
 * inflate builds the layout with no parent and returns the binding typed as this class, leaving
 * the caller to attach its root view.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.optimusprime.R;
import com.gardenor.optimusprime.ui.common.custom.PegiImageView;
import com.gardenor.optimusprime.ui.common.custom.StarRatingView;
import com.gardenor.optimusprime.ui.movie.MovieFragmentVM;
import com.google.android.material.tabs.TabLayout;

/** fragment_movie: the movie header (stills, poster, ratings, warning) over the showtimes/details tabs. */
public abstract class FragmentMovieBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once, in the constructor, from the argument of the same
   * name; the binding never swaps a view afterward.
   */
  public final Barrier barrierWarning;
  public final ImageView bg;
  public final ImageView bgBlur;
  public final ImageView bgOverlay;
  public final View bgStars;
  public final ImageView btnTrailer;
  public final RecyclerView castList;
  public final TextView castTitle;
  public final PegiImageView cert;
  public final TextView certText;
  public final StarRatingView criticRating;
  public final TextView criticRatingTitle;
  public final NestedScrollView detailsScrollview;
  public final RecyclerView directorList;
  public final TextView directorTitle;
  public final TextView duration;
  public final StarRatingView fanRating;
  public final TextView fanRatingTitle;
  public final RecyclerView galleryList;
  public final TextView galleryTitle;
  public final ImageView icShare;
  public final ImageView icWarning;
  public final TextView longSynosis;
  public final TextView longSynosisTitle;
  public final MotionLayout motionLayout;
  public final ImageView placeholderPoster;
  public final ImageView poster;
  public final ImageView premiumIcon;
  public final TextView releaseDateMovie;
  public final RecyclerView showtimesRecycler;
  public final TabLayout tabLayout;
  public final TextView warning;
  public final View warningContainer;

  @Bindable
  protected MovieFragmentVM mViewModel;

  /**
   * Arguments after _localFieldCount must follow the field order exactly: many share a type, such
   * as the ImageViews and TextViews, so a swap would still compile and wire the wrong view.
   */
  protected FragmentMovieBinding(
      Object _bindingComponent, View _root, int _localFieldCount, Barrier barrierWarning,
      ImageView bg, ImageView bgBlur, ImageView bgOverlay, View bgStars, ImageView btnTrailer,
      RecyclerView castList, TextView castTitle, PegiImageView cert, TextView certText,
      StarRatingView criticRating, TextView criticRatingTitle, NestedScrollView
      detailsScrollview, RecyclerView directorList, TextView directorTitle, TextView duration,
      StarRatingView fanRating, TextView fanRatingTitle, RecyclerView galleryList, TextView
      galleryTitle, ImageView icShare, ImageView icWarning, TextView longSynosis, TextView
      longSynosisTitle, MotionLayout motionLayout, ImageView placeholderPoster, ImageView
      poster, ImageView premiumIcon, TextView releaseDateMovie, RecyclerView showtimesRecycler,
      TabLayout tabLayout, TextView warning, View warningContainer) {
    // ViewDataBinding uses _localFieldCount to size the slots for the fields the subclass
    // observes.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierWarning = barrierWarning;
    this.bg = bg;
    this.bgBlur = bgBlur;
    this.bgOverlay = bgOverlay;
    this.bgStars = bgStars;
    this.btnTrailer = btnTrailer;
    this.castList = castList;
    this.castTitle = castTitle;
    this.cert = cert;
    this.certText = certText;
    this.criticRating = criticRating;
    this.criticRatingTitle = criticRatingTitle;
    this.detailsScrollview = detailsScrollview;
    this.directorList = directorList;
    this.directorTitle = directorTitle;
    this.duration = duration;
    this.fanRating = fanRating;
    this.fanRatingTitle = fanRatingTitle;
    this.galleryList = galleryList;
    this.galleryTitle = galleryTitle;
    this.icShare = icShare;
    this.icWarning = icWarning;
    this.longSynosis = longSynosis;
    this.longSynosisTitle = longSynosisTitle;
    this.motionLayout = motionLayout;
    this.placeholderPoster = placeholderPoster;
    this.poster = poster;
    this.premiumIcon = premiumIcon;
    this.releaseDateMovie = releaseDateMovie;
    this.showtimesRecycler = showtimesRecycler;
    this.tabLayout = tabLayout;
    this.warning = warning;
    this.warningContainer = warningContainer;
  }

  /**
   * Left to the subclass, which owns the dirty flags and rebind scheduling; the signature allows
   * null.
   */
  public abstract void setViewModel(@Nullable MovieFragmentVM viewModel);

  @Nullable
  public MovieFragmentVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMovieBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false means the root view gets no parent layout params and
    // is not attached; the default DataBindingComponent is used.
    return ViewDataBinding.<FragmentMovieBinding>inflateInternal(inflater, R.layout.fragment_movie, null, false, DataBindingUtil.getDefaultComponent());
  }
}
