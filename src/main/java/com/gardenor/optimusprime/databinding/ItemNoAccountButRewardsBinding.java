/*
 * Abstract ViewDataBinding subtype whose protected constructor forwards component, root view and
 * field count upward.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemNoAccountButRewardsBinding extends androidx.databinding.ViewDataBinding {
    protected ItemNoAccountButRewardsBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
