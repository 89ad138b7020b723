/*
 * Abstract ViewDataBinding subtype; its protected constructor passes all three arguments straight
 * to the superclass.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ItemAdTicketBinding extends androidx.databinding.ViewDataBinding {
    protected ItemAdTicketBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
