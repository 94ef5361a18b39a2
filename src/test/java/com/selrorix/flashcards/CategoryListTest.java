/*
 * Checks that tapping a category row routes by lock state. A locked row starts BuyActivity and
 * adds no statistics fragment. A free row adds that fragment, showing the category's name.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrorix.flashcards.ir.german.R;

import org.junit.Test;

public class CategoryListTest extends AppTest {

    @Test
    public void aTapOpensTheStatisticsOfAFreeCategoryAndTheBuyScreenForALockedOne() {
        chooseLanguage("EN");
        launch();
        RecyclerView list = view(R.id.rv_Cats_Cats);
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_cr_lock).getVisibility());

        // Row 4 starts off screen; the delay lets the scroll and layout pass run before the row is
        // looked up.
        list.scrollToPosition(4);
        later(100);
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(4).findViewById(R.id.iv_cr_lock).getVisibility());
        tapRow(list, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
        // The tap on the locked row only starts the buy screen.
        assertNull(fragment(MainActivity.catStatFragTag));

        // Row 3 is free, so the statistics fragment appears.
        tapRow(list, 3);
        assertNotNull(fragment(MainActivity.catStatFragTag));
        assertEquals("Kleidung", text(R.id.tv_Cat_Stat_CatText));
    }
}
