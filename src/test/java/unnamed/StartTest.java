/*
 * Starts with no stored data and checks that the two language names are offered first. After FIRE,
 * the main menu shows six items from index 1, since no saved round adds "Continue".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        Object menu = Phone.get(phone.canvas, "dealScreen");
        assertArrayEquals(new String[] { "English", "Deutsch" }, (String[]) phone.storage("languageNames"));
        assertEquals(2, Phone.get(menu, "mode")); // the language list
        assertEquals(2, Phone.get(menu, "itemCount"));

        phone.key(Canvas.FIRE);
        assertEquals(0, Phone.get(menu, "mode")); // the main menu
        assertEquals(6, Phone.get(menu, "itemCount"));
        assertEquals(1, Phone.get(menu, "firstIndex")); // no saved round: no "Continue"
        assertEquals("New game", phone.strings()[1]);
        assertEquals("Exit", phone.strings()[5]);
    }
}
