/*
 * Copies the package chosen in a list dialog into the registration screen, with the id in one view
 * and the name in the package selection field, then closes the dialog.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistration registration;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberRegistrationItemClickListener(final MemberRegistration registration, final ListView listView, final AlertDialog dialog) {
        this.registration = registration;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The item comes from the stored ListView, not the callback's adapterView, and the cast
        // requires that list to hold MemberRegistration.PackageItem objects.
        final MemberRegistration.PackageItem packageItem = (MemberRegistration.PackageItem) this.listView.getItemAtPosition(i);
        this.registration.packageIdText.setText(packageItem.packageId);
        this.registration.selectPackageField.setText(packageItem.packageName);
        // The dialog is dismissed only after both views are set, so the chosen package is visible
        // when the form comes back.
        this.dialog.dismiss();
    }
}
