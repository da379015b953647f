/*
 * Shows four module tiles, each with a logo, and lets the user pick one. A tap stores that
 * module's code under "lanuch_app" in the default shared preferences. gotoMainActivity then sets
 * "show_modules" to "no" and closes the screen. No other screen is started here, so the only
 * result of a choice is those two preference values.
 */
package com.tortenor.cds;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AllModulesActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_module_lyt);
        // Each logo uses its own drawable as the error fallback, so a failed load still shows the
        // same image and the tile never appears empty.
        Glide.with(AllModulesActivity.this).load(R.drawable.kmm_module_logo).error(R.drawable.kmm_module_logo).into((ImageView)findViewById(R.id.kmm_image));
        Glide.with(AllModulesActivity.this).load(R.drawable.wmm_module_logo).error(R.drawable.wmm_module_logo).into((ImageView)findViewById(R.id.wmm_image));
        Glide.with(AllModulesActivity.this).load(R.drawable.omm_module_logo).error(R.drawable.omm_module_logo).into((ImageView)findViewById(R.id.omm_image));
        Glide.with(AllModulesActivity.this).load(R.drawable.pos_module_logo).error(R.drawable.pos_module_logo).into((ImageView)findViewById(R.id.pos_image));

        // This is declared final so the four anonymous click listeners can capture it, and every
        // tap writes to the same preference file.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AllModulesActivity.this);

        findViewById(R.id.kmm_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to memory at once and to disk later. The module code is therefore
                // visible to readers before gotoMainActivity queues its own edit.
                preferences.edit().putString("lanuch_app", "KMM").apply();
                gotoMainActivity(preferences);
            }
        });
        findViewById(R.id.omm_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "OMM").apply();
                gotoMainActivity(preferences);
            }
        });
        findViewById(R.id.wmm_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "WMM").apply();
                gotoMainActivity(preferences);
            }
        });
        findViewById(R.id.pos_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "POS").apply();
                gotoMainActivity(preferences);
            }
        });

    }

    /**
     * Nothing is started here. The method records "show_modules" as "no" and finishes this
     * activity, so the choice saved just before it is the only outcome of a tap.
     */
    private void gotoMainActivity(SharedPreferences preferences){
        preferences.edit().putString("show_modules","no").apply();
       finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back writes nothing, so "lanuch_app" and "show_modules" keep whatever
        // values they had before.
        finish();
    }
}
