/*
 * Opens the main popup menu with its button. It then finds the popup's ListView among the window
 * roots, clicks the item with a given id, and reads the Intent that click started. The first test
 * walks each item: settings, about, the web pages, the e-mail chooser, the toast when no mail app
 * exists, and exit. The second checks that Home brings back the category list and title.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrorix.flashcards.ir.german.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MenuTest extends AppTest {

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none.
     */
    private ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Opens the main menu and taps an item of it; gives the activity the tap started. */
    private Intent menu(int itemId) {
        click(R.id.ib_RightMenu);
        // The menu button stays selected while its menu is open.
        assertTrue(view(R.id.ib_RightMenu).isSelected());
        // The popup lives in its own window outside the activity's tree; WindowManagerGlobal keeps
        // every window's root view, the newest last.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        ListView list = listIn(roots.get(roots.size() - 1));
        // Every item with the id is clicked, and each must carry an icon.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                assertTrue(((MenuItem) list.getAdapter().getItem(i)).getIcon() != null);
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        idle();
        // Null when the item starts no activity, as exit does.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensSettingsAboutTheWebPagesAndFeedbackAndExits() {
        chooseLanguage("EN");
        launch();
        // Each call reopens the menu, since a tap on an item closes it.
        assertEquals(SettingsActivity.class.getName(), menu(R.id.action_settings).getComponent().getClassName());
        Intent about = menu(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildCount() > 0);

        assertEquals("http://www.publisher.example", menu(R.id.action_lfsite).getDataString());
        assertEquals("http://www.developer.example", menu(R.id.action_arssite).getDataString());
        assertTrue(menu(R.id.action_ourapps).getDataString().startsWith("http://app.publisher.example/ourapps.php?App=German"));
        assertTrue(menu(R.id.action_news).getDataString().startsWith("http://app.publisher.example/news.php?App=German"));
        Intent mail = menu(R.id.action_email);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The mail Intent travels inside the chooser as its EXTRA_INTENT.
        assertEquals("message/rfc822", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        // Makes startActivity fail for intents no installed activity resolves, so the e-mail item
        // falls back to its toast.
        shadowOf(activity.getApplication()).checkActivities(true);  // a device with no mail app
        menu(R.id.action_email);
        assertEquals("برنامه ای برای ارسال ایمیل روی دستگاه یافت نشد", ShadowToast.getTextOfLatestToast());

        menu(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeGoesBackToTheCategoryList() {
        chooseLanguage("EN");
        launch();
        // Row 1 is free, so it opens its statistics; Next then leaves them before Home is tapped.
        tapRow((RecyclerView) view(R.id.rv_Cats_Cats), 1);
        click(R.id.btn_Cat_Stat_Next);
        click(R.id.ib_Home);
        assertTrue(shown(MainActivity.catsFragTag));
        assertEquals(5, ((RecyclerView) view(R.id.rv_Cats_Cats)).getAdapter().getItemCount());
        assertEquals("German Picture Cards", text(R.id.tv_Appbar_Title));
    }
}
