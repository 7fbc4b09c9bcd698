/*
 * Drives the game canvas on the emulated phone frame by frame and checks its grid, score, lives,
 * levels and painted pixels. Before each test the MIDlet is started, "nova igra" is chosen and the
 * canvas's own frame loop is stopped, so only frames() advances the game and frame and pixel
 * counts stay exact. Every change to game fields goes through Phone.onEventThread, so it lands
 * between two frames. alone() and enemy() place the spider and enemy 0 by pixel of the grid, whose
 * cells are 3 pixels square (wx / 3 indexes matrica), and at() reads one pixel of a painted
 * screen.
 */
package pauk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class GameTest
{
    /**
     * RGB values, without alpha, that the tests expect at chosen pixels of Phone.screen, which
     * masks the alpha byte off every pixel.
     */
    static final int BORDER = 0xcccccc, PICTURE = 0xff9933, LINE = 0x0077ff, SPIDER = 0xff0000,
                     ENEMY = 0xff00ff, LIFE = 0xff3333, STRIP = 0x444444, SCALE = 0x33cc33,
                     SCALE_EMPTY = 0x222222, MARKER = 0xffff00;

    MainMidlet midlet;
    GameCanvas game;

    /**
     * Each test gets a fresh MIDlet: toMenu passes the splash screen, and current() waits for the
     * game screen to be shown before it is cast.
     */
    @Before
    public void newGame()
    {
        midlet = Phone.toMenu();
        Phone.choose(midlet.main, "nova igra");
        game = (GameCanvas) Phone.current();
        stopFrames();
    }

    /** From here on the test steps the frames itself. */
    void stopFrames()
    {
        // The stop runs on the event thread between frames; idle then lets the events already
        // queued there run out before the test goes on.
        Phone.onEventThread(game::stop);
        Phone.idle();
    }

    void frames(int n)
    {
        // Each pass runs one frame on the event thread and waits for it to end, so the next frame
        // or assertion sees its result; n of 0 runs none.
        for (int i = 0; i < n; i++) Phone.onEventThread(game::run);
    }

    /**
     * One press and release, then n frames: the tests rely on the spider keeping the pressed way
     * after the key is up, one pixel a frame.
     */
    void walk(ButtonName key, int n)
    {
        Phone.press(key);
        frames(n);
    }

    /** Takes the enemies off the field for good and puts the spider at pixel x,y of the grid. */
    void alone(int x, int y)
    {
        Phone.onEventThread(() -> {
            for (int i = 0; i < game.enemyNo; i++) {
                game.inactive[i] = true;
                // An inactive enemy comes back once vreme runs out, as the capture test shows with
                // vreme 0 and two frames; Integer.MAX_VALUE keeps that from happening within a
                // test.
                game.vreme[i] = Integer.MAX_VALUE;
            }
            // Pixel coordinates of the grid: the cell is x / 3, y / 3, so y 45 is row 15.
            game.wx = x;
            game.wy = y;
        });
    }

    /** Brings enemy 0 back at pixel x,y of the grid with this speed, its course kept for long. */
    void enemy(int x, int y, int speedX, int speedY)
    {
        Phone.onEventThread(() -> {
            game.inactive[0] = false;
            // A vreme of 1000 keeps the course for the length of a test; at 0 the enemy turns on
            // the next frame, as the enemies test shows.
            game.vreme[0] = 1000;
            // A 16.16 fixed-point share of 128 across and 100 down: x 60 gives (60 << 16) / 128 =
            // 30720, and y 20 gives 1310720 / 100 = 13107.
            game.enemyX[0] = (x << 16) / 128;
            game.enemyY[0] = (y << 16) / 100;
            // * binds before <<, so speedX -2 gives (-40 << 16) / 12800 = -204 after truncation
            // toward zero, and speedY 1 gives 1310720 / 10000 = 131.
            game.enemySmerX[0] = (20 * speedX << 16) / (100 * 128);
            game.enemySmerY[0] = (20 * speedY << 16) / (100 * 100);
        });
    }

    static int at(int[] screen, int x, int y)
    {
        // Row-major and 128 wide: pixel 16,74 is element 74 * 128 + 16 = 9488.
        return screen[y * 128 + x];
    }

    @Test
    public void aNewGameShowsThreeLivesLevelZeroTwoEnemiesAndTheSpiderOnTheBorder()
    {
        assertEquals(3, game.brojZivota);
        assertEquals(2, game.enemyNo);
        for (int i = 0; i < 2; i++) {
            assertFalse(game.inactive[i]);
            // Each enemy starts on a cell of value 0, the value the free side keeps after a
            // capture.
            assertEquals(0, game.matrica[game.enemyRX[i] / 3][game.enemyRY[i] / 3]);
        }
        // The spider starts on a cell of value 4, the value border cells have in the other tests.
        assertEquals(4, game.matrica[game.wx / 3][game.wy / 3]);
        assertTrue(Phone.drawn(game::paint).contains("nivo: 0"));

        int[] screen = Phone.screen(game::paint);
        assertEquals(LIFE, at(screen, 31, 19));
        assertEquals(STRIP, at(screen, 42, 19));
        // The scale begins at x 18 and lights posto pixels, so 18 + posto - 1 is its last lit
        // pixel and 18 + posto + 1 lies past it.
        assertEquals(SCALE, at(screen, 18 + game.posto - 1, 8));
        assertEquals(SCALE_EMPTY, at(screen, 18 + game.posto + 1, 8));
        // The marker stands one pixel past 18 + granica, and 55 is the first level's granica.
        assertEquals(MARKER, at(screen, 18 + 55 + 1, 8));
        assertEquals(BORDER, at(screen, 124, 125));
        assertEquals(SPIDER, at(screen, game.wx, game.wy + 29));
        assertEquals(ENEMY, at(screen, game.enemyRX[0], game.enemyRY[0] + 28));
        // With the enemies made inactive, field pixel 64,78 is painted black.
        alone(game.wx, game.wy);
        assertEquals(0, at(Phone.screen(game::paint), 64, 78));
    }

    @Test
    public void theSpiderWalksTheBorderAPixelAFrameTurningAtCellCornersAndFacingItsWay()
    {
        // x 0 is the left border column; y 6 is a cell corner, since it is a multiple of 3.
        alone(0, 6);
        walk(ButtonName.UP, 1);
        assertEquals(5, game.wy);
        assertEquals(0, game.rotate);
        // Right pressed between corners does not turn: the spider goes on up, 5 to 4 to 3, and
        // after two frames it is at corner y 3 with x still 0.
        walk(ButtonName.RIGHT, 2);
        assertEquals(0, game.wx);
        assertEquals(3, game.wy);

        walk(ButtonName.UP, 3);
        walk(ButtonName.RIGHT, 3);
        assertEquals(3, game.wx);
        assertEquals(0, game.wy);
        // rotate takes the values of DirectGraphics' ROTATE_270, ROTATE_90 and FLIP_VERTICAL for
        // right, left and down, and 0 for up.
        assertEquals(270, game.rotate);
        walk(ButtonName.LEFT, 3);
        assertEquals(0, game.wx);
        assertEquals(90, game.rotate);
        walk(ButtonName.DOWN, 3);
        assertEquals(3, game.wy);
        assertEquals(0x4000, game.rotate);
        // Walking only on border cells draws no cells of value 2.
        assertEquals(0, game.count(2));
    }

    @Test
    public void aLineAcrossTheFieldCapturesTheSmallerSide()
    {
        alone(0, 45);
        int share = game.posto;
        // 30 pixels right from the left border make 10 cells of value 2, one for every 3 pixels.
        walk(ButtonName.RIGHT, 30);
        assertTrue(game.crta);
        assertEquals(10, game.count(2));
        assertEquals(LINE, at(Phone.screen(game::paint), 16, 28 + 46));

        // 93 more frames bring the spider to x 123, the right border, and close the line.
        frames(93);
        assertFalse(game.crta);
        // Row 15 becomes border (4). The top side has rows 1 to 14 and the bottom side rows 16 to
        // 31, so the top is captured (1) and the bottom stays free (0).
        for (int x = 1; x <= 40; x++) {
            assertEquals(1, game.matrica[x][7]);
            assertEquals(4, game.matrica[x][15]);
            assertEquals(0, game.matrica[x][24]);
        }
        // 3 points for each captured cell: 14 rows x 40 columns x 3 = 1680.
        assertEquals(3 * 14 * 40, game.score);
        assertTrue(game.posto > share);
        int[] screen = Phone.screen(game::paint);
        assertEquals(PICTURE, at(screen, 64, 28 + 20));
        assertEquals(BORDER, at(screen, 64, 28 + 46));
        assertEquals(0, at(screen, 64, 28 + 72));
        assertEquals(SCALE, at(screen, 18 + game.posto - 1, 8));
    }

    /** Moving up or right, a line beside a border corner closes there and captures its side. */
    @Test
    public void aLineBesideABorderCornerClosesThere()
    {
        ButtonName[] ways = {ButtonName.UP, ButtonName.RIGHT};
        // Start x, start y and frames walked: up from the bottom border at x 87 to y 48, or right
        // from the left border at y 48 to x 87; both end beside corner cell 30,15 that the first
        // capture left.
        int[][] paths = {{87, 96, 48}, {0, 48, 87}};
        // Cells taken by the second line: 11 columns x 16 rows beside the upward line, 29 x 15
        // above the rightward one.
        int[] captured = {11 * 16, 29 * 15};
        int[][] takenAndFree = {{35, 20, 20, 20}, {20, 10, 20, 25}};
        for (int i = 0; i < ways.length; i++) {
            Phone.onEventThread(game::novaIgra);
            alone(90, 0);
            // Every round makes the same first capture: down from the top border at x 90 to y 45,
            // then right to x 123, taking the 10 x 14 cells at the top right for 420 points.
            walk(ButtonName.DOWN, 45);
            walk(ButtonName.RIGHT, 33);
            assertEquals(3 * 10 * 14, game.score);

            alone(paths[i][0], paths[i][1]);
            walk(ways[i], paths[i][2]);
            assertFalse(game.crta);
            assertEquals(3 * 10 * 14 + 3 * captured[i], game.score);
            int[] c = takenAndFree[i];
            assertEquals(1, game.matrica[c[0]][c[1]]);
            assertEquals(0, game.matrica[c[2]][c[3]]);
        }
    }

    @Test
    public void turningBackWalksTheLineBackErasingItUntilTheSpiderLeavesIt()
    {
        alone(0, 45);
        walk(ButtonName.RIGHT, 30);
        // Turning back leaves normal mode and walks back over the line: 12 frames later x is 19
        // and 6 of the 10 line cells remain.
        walk(ButtonName.LEFT, 12);
        assertFalse(game.normal);
        assertEquals(19, game.wx);
        assertEquals(6, game.count(2));

        // Leaving the line sideways ends both the retreat and the drawing; cells not yet erased
        // keep value 2.
        walk(ButtonName.UP, 3);
        assertTrue(game.normal);
        assertFalse(game.crta);
        assertTrue(game.count(2) > 0);
    }

    @Test
    public void aRetreatEndingAtTheEdgeOfTheGridLeavesTheBorderAsItIs()
    {
        ButtonName[] outwards = {ButtonName.LEFT, ButtonName.RIGHT, ButtonName.UP, ButtonName.DOWN};
        // Points on the left, right, top and bottom edges of the grid, each paired with the way
        // that leads out of it.
        int[][] edges = {{0, 45}, {123, 45}, {30, 0}, {30, 96}};
        for (int i = 0; i < edges.length; i++) {
            int[] c = edges[i];
            alone(c[0], c[1]);
            // No new game between rounds: each round only moves the spider and clears normal, as a
            // retreat would.
            Phone.onEventThread(() -> game.normal = false);
            Phone.press(outwards[i]);
            frames(1);
            assertTrue(game.normal);
            // 123 / 3 is column 41 and 96 / 3 is row 32; either way the cell keeps value 4.
            assertEquals(4, game.matrica[c[0] / 3][c[1] / 3]);
        }
    }

    @Test
    public void aLineTwoRowsAboveTheBorderIsNotClosedBeforeItReachesIt()
    {
        // y 90 is row 30, two rows above the bottom border at row 32, so 12 pixels draw 4 line
        // cells and score nothing.
        alone(0, 90);
        walk(ButtonName.RIGHT, 12);
        assertTrue(game.crta);
        assertEquals(4, game.count(2));
        assertEquals(0, game.score);
    }

    @Test
    public void enemiesMoveDiagonallyBounceOffTheBorderTurnWhenTheirTimeIsUpAndAnimate()
    {
        alone(0, 45);
        // Heading left and down from x 6: within 20 frames it meets the left border and its x
        // speed turns positive, while y keeps growing.
        enemy(6, 50, -2, 1);
        frames(20);
        assertTrue(game.enemySmerX[0] > 0);
        assertTrue(game.enemyRX[0] > 2 && game.enemyRX[0] < 10);
        assertTrue(game.enemyRY[0] > 50);

        int step = game.frame[0];
        // With vreme and ct at 0, one frame advances the animation frame by one, wrapping at
        // frames.length, and a frame later vreme is at least 99.
        Phone.onEventThread(() -> {
            game.vreme[0] = 0;
            game.ct = 0;
        });
        frames(1);
        assertEquals((step + 1) % game.frames.length, game.frame[0]);
        frames(1);
        assertTrue(game.vreme[0] >= 99);
    }

    @Test
    public void anEnemyCaughtInACaptureIsRemovedForPointsOnceAndComesBackOnAFreeCell()
    {
        alone(0, 45);
        // A standing enemy at row 6, inside the top side that the line along row 15 will capture.
        enemy(60, 20, 0, 0);
        walk(ButtonName.RIGHT, 123);
        assertTrue(game.inactive[0]);
        assertEquals(3 * 14 * 40 + 100, game.score);
        // A second kill adds nothing, so the 100 points are given once.
        Phone.onEventThread(game::kill);
        assertEquals(3 * 14 * 40 + 100, game.score);

        Phone.onEventThread(() -> game.vreme[0] = 0);
        frames(2);
        assertFalse(game.inactive[0]);
        assertEquals(0, game.matrica[game.enemyRX[0] / 3][game.enemyRY[0] / 3]);
    }

    /** Draws a short line from the left border and puts enemy 0 on it. */
    void hitTheLine()
    {
        // Draws a 15-pixel line along row 15, puts enemy 0 at pixel 10,46 on that row, and runs
        // one frame for them to meet.
        alone(0, 45);
        walk(ButtonName.RIGHT, 15);
        enemy(10, 46, 0, 0);
        frames(1);
    }

    @Test
    public void anEnemyOnTheLineCostsALifeAndWithNoneLeftTheGameEnds()
    {
        hitTheLine();
        assertTrue(game.lostLife);
        assertFalse(game.running);
        assertEquals(2, game.brojZivota);
        assertEquals(0, game.count(2));
        List<String> drawn = Phone.drawn(game::paint);
        assertTrue(drawn.contains("Izgubio si zivot!"));
        assertTrue(drawn.contains("Imas jos 2 zivota!"));
        // The soft key resumes the frame loop, so it is stopped again before the next hit.
        Phone.press(ButtonName.SOFT1);
        assertFalse(game.lostLife);
        assertTrue(game.running);
        stopFrames();

        // With no life left, the next hit ends the game, and the soft key opens the name form for
        // score 0.
        Phone.onEventThread(() -> game.brojZivota = 0);
        hitTheLine();
        assertTrue(game.krajIgre);
        assertTrue(Phone.drawn(game::paint).contains("Ovo je kraj!"));
        Phone.press(ButtonName.SOFT1);
        assertEquals("Rezultat: 0", Phone.current().getTitle());
    }

    @Test
    public void reachingTheTargetLeadsToHarderLevelsAndANewGameStartsAtTheFirstTargetAgain()
    {
        alone(0, 45);
        // Two lines close: along row 15 to the right border, then down that border to y 72 and
        // back along row 24 to the left border.
        walk(ButtonName.RIGHT, 123);
        walk(ButtonName.DOWN, 27);
        walk(ButtonName.LEFT, 123);
        assertTrue(game.krajNivoa);
        assertTrue(Phone.drawn(game::paint).contains("sledeci nivo"));

        // Expected after each soft key: brojNivoa, granica, enemyNo and tezina; granica grows by 3
        // from 55.
        int[][] levels = {{1, 58, 2, 2}, {2, 61, 3, 2}, {3, 64, 3, 3}, {4, 67, 4, 3}, {5, 70, 4, 3}, {6, 73, 5, 4}};
        for (int[] level : levels) {
            Phone.press(ButtonName.SOFT1);
            assertEquals(level[0], game.brojNivoa);
            assertEquals(level[1], game.granica);
            assertEquals(level[2], game.enemyNo);
            assertEquals(level[3], game.tezina);
            assertEquals(0, game.count(1));
            // Marking the level done skips playing it, so the next press moves on.
            Phone.onEventThread(() -> game.krajNivoa = true);
        }
        assertTrue(Phone.drawn(game::paint).contains("Kralju, presao si igru!!"));
        Phone.press(ButtonName.SOFT1);
        assertTrue(Phone.current() instanceof EnterYourName);

        // The first right soft key stores the name and shows the table; the second goes back to
        // the menu.
        Phone.press(ButtonName.SOFT2);
        Phone.press(ButtonName.SOFT2);
        Phone.choose(midlet.main, "nova igra");
        // The old reference is checked: nova igra resets that same canvas to level 0 and target
        // 55.
        assertEquals(0, game.brojNivoa);
        assertEquals(55, game.granica);
        assertEquals(MARKER, at(Phone.screen(game::paint), 18 + 55 + 1, 8));
    }

    @Test
    public void poundPrintsTheGridAndTheSpider()
    {
        alone(0, 45);
        // printed captures System.out while the pound key is pressed and released.
        String printed = Phone.printed(() -> Phone.press(ButtonName.KEY_POUND));
        assertTrue(printed.contains("wx:  0  wy: 45"));
        assertTrue(printed.contains("\n15  4  0  0  0"));
    }
}
