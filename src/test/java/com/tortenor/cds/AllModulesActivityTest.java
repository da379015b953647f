/*
 * Robolectric tests of AllModulesActivity: every logo image must end up with a drawable, and a tap
 * on any tile must store that tile's module code and show_modules "no" in default
 * SharedPreferences, then finish the activity.
 */
package com.tortenor.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllModulesActivityTest {

    @Test
    public void showsTheFourLogos() throws Exception {
        AllModulesActivity activity = Robolectric.setupActivity(AllModulesActivity.class);
        int[] images = {R.id.kmm_image, R.id.wmm_image, R.id.omm_image, R.id.pos_image};
        for (int image : images) {
            // Glide decodes on its own threads and hands the result to the main looper
            for (int i = 0; i < 500 && ((ImageView) activity.findViewById(image)).getDrawable() == null; i++) {
                // At most 500 rounds of 10 ms give each image about five seconds before the assert
                // below fails; the loop ends early once a drawable appears.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(((ImageView) activity.findViewById(image)).getDrawable());
        }
    }

    @Test
    public void tappingATileStoresItsModuleAndCloses() {
        int[] tiles = {R.id.kmm_lyt, R.id.wmm_lyt, R.id.omm_lyt, R.id.pos_lyt};
        String[] codes = {"KMM", "WMM", "OMM", "POS"};
        for (int i = 0; i < tiles.length; i++) {
            // A new activity for each tile, because the click finishes the one it was made on.
            AllModulesActivity activity = Robolectric.setupActivity(AllModulesActivity.class);
            activity.findViewById(tiles[i]).performClick();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Index i pairs tile and code, e.g. i = 2 checks omm_lyt against "OMM".
            assertEquals(codes[i], preferences.getString("lanuch_app", null));
            assertEquals("no", preferences.getString("show_modules", null));
            assertTrue(activity.isFinishing());
        }
    }
}
