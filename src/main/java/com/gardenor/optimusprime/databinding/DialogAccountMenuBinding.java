/*
 * Inflates dialog_account_menu with no parent and looks up each row and separator once, by id, in
 * the private constructor. The caller gets the instance only from inflate, places getRoot() in its
 * dialog, and then reads the row fields to set texts, clicks or visibility. Nothing is observed or
 * rebound, so any later change is made by hand on these views.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.gardenor.optimusprime.R;

/** View binding (not in the data-binding mapper) of dialog_account_menu: the "more" sheet's rows and their separators. */
public final class DialogAccountMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  public final TextView batchId;
  public final TextView cgu;
  public final TextView consentementSettings;
  public final TextView contactUs;
  public final TextView faq;
  public final TextView logout;
  public final TextView privacy;
  public final TextView rateApp;
  public final View separatorBatchId;
  public final View separatorContactUs;
  public final View separatorFaq;
  public final View separatorLoginLogout;

  /**
   * Private, so inflate is the only way to build one and the lookups always run on a freshly
   * inflated view.
   */
  private DialogAccountMenuBinding(@NonNull View rootView) {
    this.rootView = rootView;
    batchId = rootView.findViewById(R.id.batch_id);
    cgu = rootView.findViewById(R.id.cgu);
    consentementSettings = rootView.findViewById(R.id.consentement_settings);
    contactUs = rootView.findViewById(R.id.contact_us);
    faq = rootView.findViewById(R.id.faq);
    logout = rootView.findViewById(R.id.logout);
    privacy = rootView.findViewById(R.id.privacy);
    rateApp = rootView.findViewById(R.id.rate_app);
    separatorBatchId = rootView.findViewById(R.id.separator_batch_id);
    separatorContactUs = rootView.findViewById(R.id.separator_contact_us);
    separatorFaq = rootView.findViewById(R.id.separator_faq);
    separatorLoginLogout = rootView.findViewById(R.id.separator_login_logout);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Not attached to any parent, so the dialog that shows it sets the root as its content.
    return new DialogAccountMenuBinding(inflater.inflate(R.layout.dialog_account_menu, null, false));
  }
}
