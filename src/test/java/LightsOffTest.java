/*
 * Drives the game through MicroEmulator in headless mode with an in-memory record store. start
 * restarts the MIDlet before each test and waits for the board. The helpers send key presses or
 * fire commands by label, then call settle to drain the display queue before the asserts read
 * GameMidlet's fields or the current screen. Picking level index 3 leads to the licence form.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;
import static org.junit.Assert.*;

/** Starts LightsOffApp anew in MicroEmulator's Headless mode for each test and works its keys and commands. */
public class LightsOffTest {

    /**
     * The flag is static because JUnit creates a new instance for each test. The emulator is
     * launched once per JVM and restarted after that.
     */
    static boolean started;

    @Before
    public void start() throws Exception {
        if (started) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        else {
            // Headless.main runs on its own thread so start can go on to poll for the board.
            new Thread() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "LightsOffApp"});
                }
            }.start();
            started = true;
        }
        // Polls until the emulator has a MIDlet display and the game board is its current screen.
        while (display() == null || !(current() instanceof GameMidlet)) {
            Thread.sleep(20);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the display has handled the events sent before. */
    static void settle() throws Exception {
        // A one-element array lets the anonymous Runnable set a flag that the test thread can
        // poll. callSerially runs it only after the events queued before it, so once done[0] is
        // true those events have been handled.
        final boolean[] done = {false};
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        while (!done[0]) {
            Thread.sleep(5);
        }
    }

    static void command(String label) throws Exception {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = ((CommandUI) commands.elementAt(i)).getCommand();
            if (cmd.getLabel().equals(label)) {
                // Every command with a matching label is fired. If none matches, only settle runs.
                display().commandAction(cmd, current());
            }
        }
        settle();
    }

    static void pressCell(int cell) throws Exception {
        // The array holds pairs of game action and repeat count. Four UPs and four LEFTs bring the
        // cursor to cell 0 from anywhere, since moves off the board are ignored. Then cell / 5
        // DOWNs and cell % 5 RIGHTs reach the cell, and one FIRE presses it. For cell 12 that is
        // two DOWNs and two RIGHTs.
        int[] keys = {Canvas.UP, 4, Canvas.LEFT, 4, Canvas.DOWN, cell / 5, Canvas.RIGHT, cell % 5, Canvas.FIRE, 1};
        for (int i = 0; i < keys.length; i += 2) {
            for (int times = 0; times < keys[i + 1]; times++) {
                // Each game action is turned into the emulated device's key code, which GameMidlet
                // maps back with getGameAction.
                display().keyPressed(DeviceFactory.getDevice().getInputMethod().getKeyCode(keys[i]));
            }
        }
        settle();
    }

    static void pickLevel(int index, String label) throws Exception {
        command("Level");
        ((List) current()).setSelectedIndex(index, true);
        command(label);
    }

    @Test
    public void startShowsLevelOne() {
        assertEquals(0, ((GameMidlet) current()).level);
    }

    @Test
    public void fireTogglesCellAndNeighbours() throws Exception {
        GameMidlet game = (GameMidlet) current();
        // These are the cells expected to change, in ascending order with trailing spaces, for
        // pressing corner 0 and then centre 12 (c * 12).
        String[] toggled = {"0 1 5 ", "7 11 12 13 17 "};
        for (int c = 0; c < 2; c++) {
            boolean[] before = (boolean[]) game.lights.clone();
            pressCell(c * 12);
            String changed = "";
            for (int i = 0; i < 25; i++) {
                changed += before[i] != game.lights[i] ? i + " " : "";
            }
            assertEquals(toggled[c], changed);
        }
    }

    @Test
    public void solvingLevelStartsNext() throws Exception {
        // Replays the three draws that onUnlocked makes from Random(0) for level 0. Pressing each
        // cell a second time undoes its toggles, so the board clears and level index 1 starts,
        // which needs no licence.
        Random random = new Random(0);
        for (int i = 0; i < 3; i++) {
            pressCell(random.nextInt(25));
        }
        assertEquals(1, ((GameMidlet) current()).level);
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        command("Ausgang");
        // After notifyDestroyed the emulator goes back to its launcher.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void listHasEveryLevelAndGetanStartsHighlighted() throws Exception {
        // Index 2 is the third level, which is still free, so Getan shows the board.
        pickLevel(2, "Getan");
        assertEquals(2, ((GameMidlet) current()).level);
        command("Level");
        assertEquals(10, ((List) current()).size());
        assertEquals(2, ((List) current()).getSelectedIndex());
    }

    @Test
    public void postponeRestoresHighlight() throws Exception {
        pickLevel(4, "Zurückstellen");
        // After Zurückstellen the list is still shown, with the highlight back on the current
        // level 0.
        assertEquals(0, ((List) current()).getSelectedIndex());
    }

    @Test
    public void deleteReturnsToCurrentLevel() throws Exception {
        pickLevel(1, "Löschen");
        assertEquals(0, ((GameMidlet) current()).level);
    }

    @Test
    public void wrongOrEmptyKeyIsRefused() throws Exception {
        // Index 3 is the first level that needs a licence, so the form appears. Item 1 is the
        // licence key field.
        pickLevel(3, "Getan");
        Form form = (Form) current();
        String[] keys = {"123", ""};
        for (int i = 0; i < keys.length; i++) {
            ((TextField) form.get(1)).setString(keys[i]);
            command("Entriegeln");
            assertTrue(((Alert) current()).getString().startsWith("Falsche Daten!"));
            command("OK");
            assertSame(form, current());
        }
    }

    @Test
    public void postponeOnFormRestoresGeneralKey() throws Exception {
        pickLevel(3, "Getan");
        Form form = (Form) current();
        TextField general = (TextField) form.get(0), license = (TextField) form.get(1);
        // Item 0 holds the general key. Zurückstellen is expected to reset it, clear the licence
        // field and stay on the form.
        String key = general.getString();
        general.setString("1");
        license.setString("2");
        command("Zurückstellen");
        assertEquals(key, general.getString());
        assertEquals("", license.getString());
        assertSame(form, current());
    }

    @Test
    public void exitOnFormEndsMidlet() throws Exception {
        pickLevel(3, "Getan");
        command("Ausgang");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
