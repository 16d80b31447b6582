import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it creates the game board once.
 */
public final class LightsOffApp extends MIDlet {

    private GameMidlet game;

    protected void startApp() {
        if (game == null) {
            game = new GameMidlet(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
