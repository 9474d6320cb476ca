/*
 * Copies the package chosen in a list dialog into the newer registration screen, with the id in
 * one view and the name in the selection input, then closes the dialog.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationNewItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistrationNew registration;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberRegistrationNewItemClickListener(final MemberRegistrationNew registration, final ListView listView, final AlertDialog dialog) {
        this.registration = registration;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The item comes from the stored ListView, and the cast requires that list to hold
        // MemberRegistrationNew.PackageItem objects.
        final MemberRegistrationNew.PackageItem packageItem = (MemberRegistrationNew.PackageItem) this.listView.getItemAtPosition(i);
        this.registration.packageIdView.setText(packageItem.packageId);
        this.registration.selectPackageInput.setText(packageItem.packageName);
        // The dialog is dismissed only after both views are set, so the chosen package is visible
        // when the form comes back.
        this.dialog.dismiss();
    }
}
