package com.gardenor.optimusprime.databinding;

public abstract class FragmentTicketFoodAndBeverageBinding extends androidx.databinding.ViewDataBinding {
    protected FragmentTicketFoodAndBeverageBinding(Object c, android.view.View root, int n) { super(c, root, n); }
}
