/*
 * Holds the two buttons of dialog_invite_user_change_pswd, which the subclass constructor hands
 * in. Its button fields have the same names as DialogDisconnectUserBinding's because the layout
 * reuses those ids. inflate goes through the data-binding path with the default component, with no
 * parent and no attachment.
 */
package com.gardenor.optimusprime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.R;

/** The sheet asking a logged-in user to change their password: later, or go to the reset page. */
public abstract class DialogInviteUserChangePswdBinding extends ViewDataBinding {
  public final Button dialogDisconnectUserGoToLogin;

  public final Button dialogDisconnectUserLater;

  protected DialogInviteUserChangePswdBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button dialogDisconnectUserGoToLogin, Button dialogDisconnectUserLater) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogDisconnectUserGoToLogin = dialogDisconnectUserGoToLogin;
    this.dialogDisconnectUserLater = dialogDisconnectUserLater;
  }

  @NonNull
  public static DialogInviteUserChangePswdBinding inflate(@NonNull LayoutInflater inflater) {
    // The object returned is the subclass chosen for this layout, typed as this abstract class.
    return ViewDataBinding.<DialogInviteUserChangePswdBinding>inflateInternal(inflater, R.layout.dialog_invite_user_change_pswd, null, false, DataBindingUtil.getDefaultComponent());
  }
}
