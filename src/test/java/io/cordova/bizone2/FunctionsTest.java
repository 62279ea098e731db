/*
 * Checks Functions' helpers directly, using timestamps computed from the current clock. The age
 * label moves up through minutes, hours and days, titles are trimmed, null input gives an empty
 * string, and name colours depend only on the letter.
 */
package io.cordova.bizone2;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Functions' rules the rows rest on: the time beside a sender's name, the caption, the name colour. */
public class FunctionsTest extends AppTest {

    private static String ago(long seconds) {
        // Builds a Unix time in seconds, as a string, that many seconds before now. The callers
        // add 30 s, which keeps each value inside its unit even if the clock ticks during the
        // test.
        return new Functions().getDatatime(String.valueOf(System.currentTimeMillis() / 1000 - seconds));
    }

    @Test
    public void timeBesideTheNameCountsMinutesHoursThenDaysAndCaptionAndColourAreStable() {
        assertEquals("только что", ago(30));
        assertEquals("1 мин. назад", ago(90));
        assertEquals("2 ч. назад", ago(2 * 3600 + 30));
        assertEquals("3 дн. назад", ago(3 * 86400 + 30));
        assertEquals("", new Functions().getDatatime(null));
        assertEquals("", new Functions().GetTitle(null));
        assertEquals("кот", new Functions().GetTitle("  кот "));

        TextView first = new TextView(RuntimeEnvironment.getApplication());
        TextView second = new TextView(RuntimeEnvironment.getApplication());
        int unset = first.getCurrentTextColor();
        new Functions().GetColorByLetter("u", first);
        new Functions().GetColorByLetter("u", second);
        assertNotEquals(unset, first.getCurrentTextColor());
        // The same letter on two fresh views must give the same colour, different from a view's
        // default.
        assertEquals(first.getCurrentTextColor(), second.getCurrentTextColor());
    }
}
