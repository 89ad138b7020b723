/*
 * Inflates dialog_disconnect_user with no parent and finds its two buttons once, by id. The caller
 * shows getRoot() in its dialog and sets the buttons' clicks itself. No data binding is involved.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.gardenor.optimusprime.R;

/** View binding (not in the data-binding mapper) of dialog_disconnect_user: the session-expired sheet. */
public final class DialogDisconnectUserBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button dialogDisconnectUserGoToLogin;

  @NonNull
  public final Button dialogDisconnectUserLater;

  private DialogDisconnectUserBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.dialogDisconnectUserGoToLogin = rootView.findViewById(R.id.dialog_disconnect_user_go_to_login);
    this.dialogDisconnectUserLater = rootView.findViewById(R.id.dialog_disconnect_user_later);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisconnectUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Not attached to any parent; the caller adds the root where the sheet is shown.
    return new DialogDisconnectUserBinding(inflater.inflate(R.layout.dialog_disconnect_user, null, false));
  }
}
