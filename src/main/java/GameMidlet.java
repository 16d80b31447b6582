/*
 * Runs a 5x5 lights-off puzzle on a canvas that also acts as its own command listener. selectLevel
 * handles every level change: it either shows a LicenseForm or calls onUnlocked, which rebuilds
 * the lights array from presses seeded by the level and then shows the board. keyPressed moves the
 * cursor, and a FIRE press that clears the board passes the next level to selectLevel. The lights,
 * level and cursor fields hold the state that paint draws.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game board: 5x5 lights. Pressing a cell toggles it and its four neighbours; when every
 * light is off, the next level starts. Levels 1 to 3 are free, the others need a licence.
 */
public final class GameMidlet extends Canvas implements CommandListener {

    private static final int SIZE = 5;
    private static final int LEVEL_COUNT = 10;
    public Display display;
    private MIDlet midlet;
    private Command levelCommand = new Command("Level", Command.SCREEN, 1);
    /**
     * These fields are package-visible so the tests can read the board and the level. The lights
     * index is row * SIZE + col.
     */
    boolean[] lights;
    int level;
    /**
     * This is the cell index of the highlighted cell, and it is kept across level changes.
     */
    private int cursor;

    public GameMidlet(MIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        addCommand(levelCommand);
        addCommand(new Command("Ausgang", Command.EXIT, 2));
        setCommandListener(this);
        // Level index 0 is below the licence limit, so the board is shown at once.
        selectLevel(0);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == levelCommand) {
            display.setCurrent(new LevelListScreen("Level", this, level, LEVEL_COUNT));
        }
        else {
            // Any command other than Level, such as Ausgang, ends the MIDlet.
            exitApp();
        }
    }

    public void selectLevel(int level) {
        // The level is stored before the licence check, so it already holds the requested level
        // while the licence form is shown. Indices start at zero, so index 3 is the fourth level,
        // drawn as "Level: 4".
        this.level = level;
        if (level >= 3 && !LicenseKeys.isRegistered()) {
            display.setCurrent(new LicenseForm("Registrierung", this));
        }
        else {
            onUnlocked();
        }
    }

    /**
     * Start the level: a dark board on which level + 3 cells, fixed by the level, are pressed
     */
    public void onUnlocked() {
        lights = new boolean[SIZE * SIZE];
        // Seeding with the level gives each level the same board every time, and a cell drawn
        // twice cancels its own toggles. Because the board is built from presses, pressing the
        // same cells again solves it.
        Random random = new Random(level);
        for (int i = 0; i < level + 3; i++) {
            press(random.nextInt(SIZE * SIZE));
        }
        display.setCurrent(this);
    }

    public void exitApp() {
        midlet.notifyDestroyed();
    }

    private boolean press(int cell) {
        boolean solved = true;
        for (int i = 0; i < SIZE * SIZE; i++) {
            // A distance of 0 is the cell itself and SIZE is the cell above or below. A distance
            // of 1 counts only within the same row, so pressing 4 leaves 5 alone. For example,
            // press(0) toggles 0, 1 and 5. The method returns true only when every light is off
            // afterwards.
            int distance = Math.abs(i - cell);
            if (distance == 0 || distance == SIZE || (distance == 1 && i / SIZE == cell / SIZE)) {
                lights[i] = !lights[i];
            }
            solved &= !lights[i];
        }
        return solved;
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        int row = cursor / SIZE + (action == DOWN ? 1 : 0) - (action == UP ? 1 : 0);
        int col = cursor % SIZE + (action == RIGHT ? 1 : 0) - (action == LEFT ? 1 : 0);
        // A move that would leave the board is ignored, so the cursor stops at the edges instead
        // of wrapping.
        if (row >= 0 && row < SIZE && col >= 0 && col < SIZE) {
            cursor = row * SIZE + col;
        }
        if (action == FIRE && press(cursor)) {
            // After index 9 the modulo wraps back to 0.
            selectLevel((level + 1) % LEVEL_COUNT);
        }
        repaint();
    }

    protected void paint(Graphics g) {
        // Cells are square and fit the smaller of the width and the height left under the 20-pixel
        // level line, so a 240x320 screen gives 48.
        int cell = Math.min(getWidth(), getHeight() - 20) / SIZE;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString("Level: " + (level + 1), 2, 2, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < SIZE * SIZE; i++) {
            g.setColor(lights[i] ? 0xFFDD00 : 0x333333);
            g.fillRect(i % SIZE * cell + 2, 22 + i / SIZE * cell, cell - 4, cell - 4);
            if (i == cursor) {
                g.setColor(0xFF0000);
                g.drawRect(i % SIZE * cell, 20 + i / SIZE * cell, cell - 1, cell - 1);
            }
        }
    }
}
