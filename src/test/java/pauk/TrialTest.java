/*
 * Checks the trial guard kept in the record store zastita: record 1 holds the first run's time and
 * record 2 the last start's, each as an 8-byte big-endian long in milliseconds. The tests write
 * these records directly, then start the MIDlet again with Phone.restart, which keeps the stores.
 * A start 29 days after the first run reaches the splash screen. A start 30 days after it, a last
 * start ahead of the clock, or a third record shows the expiry notice instead.
 */
package pauk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class TrialTest
{
    /**
     * Milliseconds in a day, 86,400,000; as a long, 30 * DAY does not overflow int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static RecordStore zastita() throws Exception
    {
        // false opens the store without creating it, so a missing store fails the test.
        return RecordStore.openRecordStore("zastita", false);
    }

    static long read(int id) throws Exception
    {
        // The record's first 8 bytes are read as one big-endian long.
        return new DataInputStream(new ByteArrayInputStream(zastita().getRecord(id))).readLong();
    }

    static byte[] time(long t) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeLong(t);
        return bytes.toByteArray();
    }

    /** Leaves the store as earlier runs would have: first run at record 1, last start at 2. */
    static void write(long firstRun, long lastStart) throws Exception
    {
        // setRecord replaces records that must already exist, so the MIDlet has to have run once
        // first.
        zastita().setRecord(1, time(firstRun), 0, 8);
        zastita().setRecord(2, time(lastStart), 0, 8);
    }

    static void assertExpiredNotice(Displayable shown)
    {
        assertEquals("obavestenje", shown.getTitle());
        // The notice is a Form whose first item is a StringItem.
        assertEquals("Trajanje igre je isteklo.", ((StringItem) ((Form) shown).get(0)).getText());
    }

    @Test
    public void firstStartWritesTwoRecordsAndALaterStartMovesTheSecondToNow() throws Exception
    {
        long before = System.currentTimeMillis();
        Phone.start();
        assertTrue(Phone.current() instanceof StartScreen);
        assertEquals(2, zastita().getNumRecords());
        assertTrue(read(1) >= before && read(2) >= before);

        // 29 days after the first run is still inside the trial.
        long firstRun = before - 29 * DAY;
        write(firstRun, before - DAY);
        long restarted = System.currentTimeMillis();
        Phone.restart();

        assertTrue(Phone.current() instanceof StartScreen);
        assertEquals(firstRun, read(1));
        assertTrue(read(2) >= restarted);
    }

    @Test
    public void thirtyDaysAfterTheFirstRunOnlyTheNoticeShowsAndIzlazQuits() throws Exception
    {
        Phone.start();
        long now = System.currentTimeMillis();
        // Exactly 30 days after the first run, the start is refused.
        write(now - 30 * DAY, now - DAY);
        MainMidlet midlet = Phone.restart();

        assertExpiredNotice(Phone.current());
        // The left soft key on the notice ends this MIDlet.
        Phone.press(ButtonName.SOFT1);
        assertFalse(Phone.running() == midlet);
    }

    @Test
    public void aClockBehindTheLastStartOrAnotherRecordCountIsRefused() throws Exception
    {
        Phone.start();
        long now = System.currentTimeMillis();
        // A last start a day ahead of now, as if the clock had been set back, is refused.
        write(now - DAY, now + DAY);
        Phone.restart();
        assertExpiredNotice(Phone.current());

        // The times are valid again, but a third record changes the count, and that is refused
        // too.
        write(now - DAY, now - DAY);
        zastita().addRecord(time(now), 0, 8);
        Phone.restart();
        assertExpiredNotice(Phone.current());
    }
}
