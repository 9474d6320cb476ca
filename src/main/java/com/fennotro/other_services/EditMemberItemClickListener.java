/*
 * Applies a package chosen in a list dialog to the edit-member screen by copying its id and name
 * into two separate views, then closes the dialog.
 */
package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class EditMemberItemClickListener implements AdapterView.OnItemClickListener {
    public final EditMember member;
    public final ListView listView;
    public final androidx.appcompat.app.AlertDialog dialog;

    public EditMemberItemClickListener(final EditMember member, final ListView listView, final androidx.appcompat.app.AlertDialog dialog) {
        this.member = member;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The item is read from the stored ListView rather than the callback's adapterView, and
        // the cast requires that list to hold PackageItem objects.
        final EditMember.PackageItem packageItem = (EditMember.PackageItem) this.listView.getItemAtPosition(i);
        // The upload request later reads this id view for the package_id parameter.
        this.member.packageIdText.setText(packageItem.packageId);
        this.member.packageInput.setText(packageItem.packageName);
        this.dialog.dismiss();
    }
}
