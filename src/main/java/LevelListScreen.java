/*
 * Shows a list of levels, one entry per level, and reports the chosen zero-based index to the
 * GameMidlet through selectLevel. The constructor builds the entries and preselects initialLevel.
 * commandAction routes the three commands: resetSelection restores that initial index, and
 * confirmSelection passes the list's current index on.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LevelListScreen extends List implements CommandListener {

    private static String doneLabel = "Getan";
    private static String postponeLabel = "Zurückstellen";
    private static String deleteLabel = "Löschen";
    /**
     * Holds the last restored or confirmed index, so confirmSelection still has a value to send
     * when the list has no selection.
     */
    private int selectedLevel;
    private Command selectCommand = new Command(doneLabel, Command.ITEM, 1);
    private Command postponeCommand = new Command(postponeLabel, Command.OK, 2);
    private Command deleteCommand = new Command(deleteLabel, Command.OK, 3);
    private GameMidlet levelSelector;
    private int initialLevel;
    private int levelCount;
    

    public LevelListScreen(String title, GameMidlet levelSelector, int currentLevel, int levelCount) {
        super(title, Choice.IMPLICIT);

        this.levelSelector = levelSelector;
        this.levelCount = levelCount;

        this.initialLevel = currentLevel;

        addCommand(deleteCommand);
        addCommand(postponeCommand);
        addCommand(selectCommand);
        // Makes the done command fire when an entry is picked in this IMPLICIT list, so choosing
        // an item goes straight to confirmSelection.
        setSelectCommand(selectCommand);

        /**
         * Create list of available levels
         */
        for (int i = 0; i < levelCount; i++) {
            // Indices run from 0 to levelCount - 1, giving levelCount entries. For example,
            // levelCount 4 lists Level: 1 to Level: 4.
            append("Level: " + (i + 1), null);
        }

        resetSelection();

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == postponeCommand) {
            // Postpone only restores the initial highlight and notifies nobody.
            resetSelection();
        }
        else
        if (cmd == deleteCommand) {
            // Resetting first means the index passed on is initialLevel, not whichever entry was
            // highlighted.
            resetSelection();
            confirmSelection();
        }
        else
        if (cmd == selectCommand) {
            confirmSelection();
        }
    }

    /**
     * Notify parent MIDlet of the chosen level
     */
    private void confirmSelection() {
        // getSelectedIndex returns -1 on an empty list, and in that case the previous
        // selectedLevel is sent instead.
        if (getSelectedIndex() >= 0) {
            selectedLevel = getSelectedIndex();
        }

        levelSelector.selectLevel(selectedLevel);
    }

    /**
     * Select the initial level again
     */
    private void resetSelection() {
        selectedLevel = initialLevel;

        // initialLevel must lie in 0..levelCount - 1, or List throws IndexOutOfBoundsException.
        setSelectedIndex(selectedLevel, true);

        System.out.println(selectedLevel);
    }
}
