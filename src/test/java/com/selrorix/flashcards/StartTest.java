/*
 * Drives the app's first screens under Robolectric. A fresh launch creates the card database,
 * shows a language chooser over the category list and sets up the window. Picking a language
 * stores its code and recreates the activity. Launching with the data directory moved to a missing
 * folder shows a space alert whose button finishes the activity. Each test sets its preferences or
 * environment before `launch()`, and reads the screen through the `view`, `activity` and
 * `controller` members it inherits from `AppTest`.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class StartTest extends AppTest {

    /** Also the start command: it prints the category list that the launcher's start shows. */
    @Test
    public void firstStartCopiesTheDeckAsksTheLanguageAndShowsTheCategories() {
        // Checked before launch, so the check after `launch()` shows that the launch itself
        // created the database.
        assertFalse(new CardDatabase(context).databaseExists());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Light", true).commit();

        launch();

        assertTrue(new CardDatabase(context).databaseExists());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        RecyclerView list = view(R.id.rv_Cats_Cats);
        assertEquals(5, list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder("Category list:");
        // Only rows that are laid out as children are read here, while the count above comes from
        // the adapter, so "Tiere" must be among the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append("\n  ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_cr_name)).getText())
                    .append(", ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_cr_num)).getText());
        }
        System.out.println(shown);
        assertTrue(shown.toString().contains("Tiere, Cards: 5"));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ib_Buy).getVisibility());
        // A bitwise test of the window flags: the result is non-zero only when keep-screen-on is
        // among the set flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void theLanguageChooserStoresTheChoiceAndRestartsTheScreen() {
        launch();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the chooser row at position 3, which the next assertion expects to store the code
        // "DE".
        chooser.getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("DE", PreferenceManager.getDefaultSharedPreferences(context).getString("App_Lang", ""));
        // A different activity from the controller shows that the screen was recreated after the
        // choice.
        assertNotEquals(activity, controller.get());
    }

    @Test
    public void tooLittleSpaceShowsAnAlertWhoseButtonExits() {
        File data = Environment.getDataDirectory();
        // With Environment's data root pointing at a folder that does not exist, the space check
        // fails. The `finally` block puts the real directory back even if `launch()` throws, so
        // later tests are not affected.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", new File(context.getCacheDir(), "no such folder"));
        chooseLanguage("EN");
        try {
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is not enough free space. At least 50 MB are needed.", shadowOf(alert).getMessage().toString());
        // Pressing the alert's positive button must finish the activity once the queued work has
        // run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
