/*
 * Abstract base of the activity_ticket_stub binding; it declares no views or variables.
 */
package com.gardenor.optimusprime.databinding;

public abstract class ActivityTicketStubBinding extends androidx.databinding.ViewDataBinding {
    protected ActivityTicketStubBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
