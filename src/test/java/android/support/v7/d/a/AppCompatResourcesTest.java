/*
 * Checks under Robolectric that a library colour state list resolves with different enabled and
 * disabled colours, and that an app drawable comes back as a BitmapDrawable.
 */
package android.support.v7.d.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;

import com.selrorix.flashcards.ir.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppCompatResources: colour state lists and drawables by resource id. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {

    @Test
    public void looksUpColourStateListsAndDrawablesById() {
        Context context = RuntimeEnvironment.getApplication();
        // Depending on the emulated SDK level this goes through either the framework or the
        // cache-and-inflate path.
        ColorStateList colours = AppCompatResources.getColorStateList(context, android.support.v7.appcompat.R.color.abc_primary_text_material_light);
        assertNotNull(colours);
        // A negated attribute matches the state being absent, so this compares disabled against
        // enabled.
        assertNotEquals(colours.getColorForState(new int[] {android.R.attr.state_enabled}, 0),
                colours.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));
        assertEquals(BitmapDrawable.class, AppCompatResources.getDrawable(context, R.drawable.ic_home).getClass());
    }
}
