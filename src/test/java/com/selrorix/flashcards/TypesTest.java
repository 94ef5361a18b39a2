/*
 * Checks the types screen reached from a category's statistics: which of the eight type buttons
 * are shown and enabled for a fresh or seeded category. Also checks that a type's start screen
 * shows zero figures and opens the type. `TYPE_BUTTONS` is in type-number order, so an index is
 * the type number used in result rows, preference keys and `type_names`; `TypesJourneyTest` uses
 * it the same way.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.ResultsDatabase;

import org.junit.Test;

public class TypesTest extends AppTest {
    static final int[] TYPE_BUTTONS = {R.id.ib_Types_Learn, R.id.ib_Types_LearnTest, R.id.ib_Types_PicToText,
            R.id.ib_Types_TextToPic, R.id.ib_Types_VocToPic, R.id.ib_Types_VocToText, R.id.ib_Types_Pair,
            R.id.ib_Types_TextTyping};

    @Test
    public void theStatisticsLeadToTheTypesAndATypeStartsFromItsFigures() {
        chooseLanguage("EN");
        launch();
        tapRow((RecyclerView) view(R.id.rv_Cats_Cats), 0);
        assertEquals("Current type: Learn", text(R.id.tv_Cat_Stat_Type));
        assertEquals("Progress: 12%", text(R.id.tv_Cat_Stat_Progress));

        click(R.id.btn_Cat_Stat_Next);
        for (int type = 0; type < 8; type++) {
            assertEquals(View.VISIBLE, view(TYPE_BUTTONS[type]).getVisibility());
            // In a fresh category only types 0 to 2 are enabled: Learn, Learn test and Picture to
            // text. The message names the failing index.
            assertEquals("type " + type, type <= 2, view(TYPE_BUTTONS[type]).isEnabled());
        }

        click(R.id.ib_Types_PicToText);
        assertEquals("Type: Picture to text", text(R.id.tv_Type_Start_TypeName));
        assertEquals("Correct: 0", text(R.id.tv_Type_Start_CorrectNum));
        // A type that was never played starts with zero correct answers and zero time.
        assertEquals("Time: 00:00", text(R.id.tv_Type_Start_Time));
        click(R.id.btn_Type_Start_Start);
        assertNotNull(fragment(MainActivity.picToTextFragTag));
    }

    @Test
    public void hiddenTypesPassTheirUnlockOnToTheTypeAfterThem() {
        chooseLanguage("EN");
        // Turning these two preferences off hides Text to picture (type 3) and Voice to picture
        // (type 4).
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("Types_TextToPic", false).putBoolean("Types_VocToPic", false).commit();
        launch();
        ResultsDatabase results = new ResultsDatabase(context);
        // With types 3 and 4 hidden, the unlock earned by passing type 2 passes on to type 5,
        // while Pairs (type 6) stays locked.
        for (long card = 1; card <= 5; card++) {
            results.recordAnswer(1, card, 1, 3, 2);  // picture to text passed: streak 3
        }
        tapRow((RecyclerView) view(R.id.rv_Cats_Cats), 0);
        click(R.id.btn_Cat_Stat_Next);

        assertEquals(View.GONE, view(R.id.ib_Types_TextToPic).getVisibility());
        assertEquals(View.GONE, view(R.id.ib_Types_VocToPic).getVisibility());
        assertTrue(view(R.id.ib_Types_VocToText).isEnabled());
        assertFalse(view(R.id.ib_Types_Pair).isEnabled());
    }
}
