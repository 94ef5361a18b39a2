/*
 * Builds SettingsActivity on top of the launched app, after recording answers and setting passed
 * flags. It checks that each checkbox writes its preference. Resetting one category clears only
 * that category's results and flag, and resetting all clears the rest. Picking a language stores
 * it and recreates the screen.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.ResultsDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void settingsStoreEachChoiceAndResetOneCategoryOrAll() {
        chooseLanguage("EN");
        launch();
        ResultsDatabase results = new ResultsDatabase(context);
        results.recordAnswer(1, 2, 1, 4, 3);
        results.recordAnswer(2, 7, 0, 4, 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One passed flag for each of the two categories reset below.
        prefs.edit().putBoolean("type_3_Passed_1", true).putBoolean("type_3_Passed_2", true).commit();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(activity, SettingsActivity.class)).setup();
        SettingsActivity screen = settings.get();
        ((CheckBox) screen.findViewById(R.id.chk_Sett_ShowTimer)).performClick();
        ((CheckBox) screen.findViewById(R.id.chk_Sett_Light)).performClick();
        ((CheckBox) screen.findViewById(R.id.chk_Sett_AutoVoc)).performClick();
        ((CheckBox) screen.findViewById(R.id.chk_Sett_TypePair)).performClick();
        // Each default is the opposite of the expected value, so an unwritten key fails its
        // assertion.
        assertFalse(prefs.getBoolean("Show_Timer", true));
        assertTrue(prefs.getBoolean("Light", false));
        assertFalse(prefs.getBoolean("AutoVoc", true));
        assertFalse(prefs.getBoolean("Types_Pair", true));

        screen.findViewById(R.id.btn_Sett_ResetCat).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView categories = picker.findViewById(R.id.lv_cp_CatList);
        assertEquals(5, categories.getAdapter().getCount());
        // The first row resets the results and flag read with 1; those read with 2 stay until the
        // full reset.
        categories.performItemClick(null, 0, 0);
        idle();
        assertFalse(picker.isShowing());
        assertEquals(0, results.getCorrectCount(1, 3));
        assertFalse(prefs.getBoolean("type_3_Passed_1", true));
        assertEquals(1, results.getWrongCount(2, 3));
        assertEquals("The results were reset.", ShadowToast.getTextOfLatestToast());

        // Resetting everything needs no picker and clears the second category too.
        screen.findViewById(R.id.btn_Sett_ResetAll).performClick();
        assertEquals(0, results.getWrongCount(2, 3));
        assertFalse(prefs.getBoolean("type_3_Passed_2", true));

        ((RadioButton) screen.findViewById(R.id.rb_Sett_LangRU)).performClick();
        idle();
        assertEquals("RU", prefs.getString("App_Lang", ""));
        // The language change recreates the activity; the controller now holds the new instance,
        // with RU checked.
        assertNotSame(screen, settings.get());
        assertTrue(((RadioButton) settings.get().findViewById(R.id.rb_Sett_LangRU)).isChecked());
    }
}
