/*
 * Hooks two fragment-manager callbacks so that, after the superclass handling runs, each calls
 * ShieldApplication.refresh with the owner's target. The owner is fixed at construction, and both
 * callbacks refresh the same target.
 */
package com.jalnolin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalnolin.shield.ShieldApplication;

public final class ShieldFragmentCallbacks extends androidx.fragment.app.j.k {

    public final ShieldHost owner;

    public ShieldFragmentCallbacks(ShieldHost host) {
        super();
        this.owner = host;
    }

    @Override
    public final void c(androidx.fragment.app.j manager, Fragment fragment, Bundle savedInstanceState) {
        // The superclass handling runs first, and the refresh happens after it.
        super.c(manager, fragment, savedInstanceState);
        ShieldApplication.refresh(owner.target);
    }

    @Override
    public final void i(androidx.fragment.app.j manager, Fragment fragment) {
        super.i(manager, fragment);
        ShieldApplication.refresh(owner.target);
    }
}
