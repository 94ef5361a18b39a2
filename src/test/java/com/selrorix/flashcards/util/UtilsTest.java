/*
 * Checks shared helpers: `formatDuration` shows seconds as a timer does, and `DesCipher` turns a
 * licence string back into itself only under the key it was encrypted with. A different key, empty
 * stored text or text that was not encrypted do not give the licence back, and the last two give
 * an empty string without throwing.
 */
package com.selrorix.flashcards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void durationsShowAsATimerDoes() {
        // 65 seconds give 01:05; 3605 give 1:00:05, so from one hour on an unpadded hour field is
        // added in front.
        assertEquals("01:05", Utils.formatDuration(65));
        assertEquals("1:00:05", Utils.formatDuration(3605));
    }

    @Test
    public void theStoredLicenceDecryptsOnlyWithItsKey() {
        DesCipher cipher = new DesCipher();
        String stored = cipher.encrypt(CodeUtils.getActivationPage(), "123456789012345");
        assertNotEquals("123456789012345", stored);
        assertEquals("123456789012345", cipher.decrypt(CodeUtils.getActivationPage(), stored));
        // A different key must not give back the original string.
        assertNotEquals("123456789012345", cipher.decrypt("another key", stored));
        assertEquals("", cipher.decrypt(CodeUtils.getActivationPage(), ""));
        // Stored text that was never encrypted also gives an empty string, not an exception.
        assertEquals("", cipher.decrypt(CodeUtils.getActivationPage(), "not a licence"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        assertFalse(Utils.isValidEmail(""));
    }
}
