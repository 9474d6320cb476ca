/*
 * Hosts the e-commerce section: it sets up the action bar, publishes its navigation drawer views
 * through static fields and places EcommerceFragmentNew in the fragment frame. Back and Up both
 * close an open drawer first and otherwise finish the activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static so other code can reach the drawer without a reference to the activity; each new
     * instance overwrites them in onCreate, and they keep pointing at the latest instance's views.
     */
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);

        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        EcommerceFragmentNew fragment = new EcommerceFragmentNew();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment goes onto the back stack, but onBackPressed below finishes the activity
        // rather than popping it.
        fm.beginTransaction().replace(R.id.fragment_frame, fragment, "EcommerceFragmentNew").addToBackStack(null).commit();
    }

    @Override
    public final void onBackPressed() {
        // An open drawer absorbs the first back press; otherwise the activity closes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Both branches return the default Up result; only the closed-drawer case finishes the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return super.onSupportNavigateUp();
        }
        finish();
        return super.onSupportNavigateUp();
    }
}
