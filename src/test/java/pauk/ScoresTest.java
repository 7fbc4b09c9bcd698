/*
 * Checks how a finished game's score reaches the high-score table. gameOver sets the score and
 * ends the game on the event thread, then the left soft key opens either the name form or, for a
 * score below the table's lowest, the menu. table() reads the names and scores the table paints,
 * which come as four name, score pairs.
 */
package pauk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class ScoresTest
{
    MainMidlet midlet;

    @Before
    public void toTheMenu()
    {
        midlet = Phone.toMenu();
    }

    /** The rows of the table as the player sees them: name, score, name, score, ... */
    List<String> table()
    {
        // current() waits until the table is shown.
        ShowHighScores shown = (ShowHighScores) Phone.current();
        List<String> drawn = Phone.drawn(shown::paint);
        assertEquals("Top Lista", drawn.get(0));
        return drawn.subList(1, drawn.size());
    }

    /** Ends a game with this score, as the left soft key on "Ovo je kraj!" does. */
    void gameOver(int score)
    {
        Phone.choose(midlet.main, "nova igra");
        GameCanvas game = (GameCanvas) Phone.current();
        // The frame loop is stopped first, so no frame runs between setting the score and ending
        // the game.
        Phone.onEventThread(() -> {
            game.stop();
            game.score = score;
            game.krajIgre = true;
        });
        Phone.press(ButtonName.SOFT1);
    }

    @Test
    public void aNameAfterTheGameIsStoredInItsPlace()
    {
        // One stored entry before the game, so 500 has to be placed above it.
        midlet.rmsgs.add(300, "Ana");
        gameOver(500);
        EnterYourName form = (EnterYourName) Phone.current();
        assertEquals("Rezultat: 500", form.getTitle());

        // The name is typed one character at a time, and only its first 7 characters are kept.
        Phone.type("Milosevic");
        Phone.press(ButtonName.SOFT2);

        List<String> rows = table();
        // Sorted high score first; the two places left hold 0.
        assertEquals(Arrays.asList("Milosev", "500", "Ana", "300"), rows.subList(0, 4));
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(rows.get(5), rows.get(7)));
        assertEquals(8, rows.size());
    }

    @Test
    public void aScoreEqualToTheLowestGoesToTheFormAndABlankNameIsPauk()
    {
        // A score of 0 equals the lowest in a table of zeros, and that is enough to open the form.
        gameOver(0);
        assertEquals("Rezultat: 0", Phone.current().getTitle());

        // Confirming with no name stores " Pauk", its leading space included.
        Phone.press(ButtonName.SOFT2);

        List<String> rows = table();
        assertTrue(rows.contains(" Pauk"));
        assertEquals(8, rows.size());
    }

    @Test
    public void belowTheLowestOfAFullTableTheMenuShows()
    {
        // All four places are filled with 10, 20, 30 and 40, so 10 is the lowest.
        for (int score = 10; score <= 40; score += 10) midlet.rmsgs.add(score, "p" + score);
        assertEquals(10, midlet.rmsgs.getLow());

        // 9 is below that, so the soft key returns straight to the menu and the table stays as it
        // was.
        gameOver(9);

        assertSame(midlet.main, Phone.current());
        Phone.choose(midlet.main, "tabela");
        assertEquals(Arrays.asList("p40", "40", "p30", "30", "p20", "20", "p10", "10"), table());

        // Painted over the menu's pixels, the table shows its black text on white.
        ShowHighScores shown = (ShowHighScores) Phone.current();
        // The fill leaves other pixels beneath, as the menu would, before the table paints over
        // them.
        int[] rgb = Phone.screen(g -> {
            g.setColor(0x336699);
            g.fillRect(0, 0, 128, 128);
            shown.paint(g);
        });
        assertEquals(0xffffff, rgb[18 * 128 + 120]);
        assertTrue(Arrays.stream(rgb).anyMatch(p -> p == 0));
    }
}
