/*
 * Menu screen that lists two help topics, recharge and bill payment; tapping a row opens the
 * matching detail activity.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.ArrayList;

public class Help extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView lvHelp = (ListView) findViewById(R.id.lvHelp);
        // Row order here must match the switch in the click listener: index 0 is recharge and
        // index 1 is bill payment.
        ArrayList<String> helpList = new ArrayList<>();
        helpList.add(getResources().getString(R.string.recharge));
        helpList.add(getResources().getString(R.string.bill_payment));

        // Each row is inflated from list_item_help_main, and its string goes into the TextView
        // with id txt.
        ArrayAdapter<String> helpAdapter = new ArrayAdapter<String>(Help.this, R.layout.list_item_help_main, R.id.txt, helpList);
        lvHelp.setAdapter(helpAdapter);

        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // intent stays null for any position other than 0 or 1, so such a row does nothing
                // instead of starting an activity. Adding a row therefore needs a new case as
                // well.
                Intent intent = null;
                switch (position) {
                    case 0:
                        intent = new Intent(Help.this, HelpRecharge.class);
                        break;
                    case 1:
                        intent = new Intent(Help.this, HelpBillPayment.class);
                        break;
                }
                if (intent != null)
                    startActivity(intent);

            }
        });
    }

    /**
     * Up navigation goes through onBackPressed before returning the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
