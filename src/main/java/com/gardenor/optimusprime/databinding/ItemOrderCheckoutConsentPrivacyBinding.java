/*
 * Declares the abstract binding type; its constructor hands component, root view and field count
 * unchanged to ViewDataBinding.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemOrderCheckoutConsentPrivacyBinding extends androidx.databinding.ViewDataBinding {
    protected ItemOrderCheckoutConsentPrivacyBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
