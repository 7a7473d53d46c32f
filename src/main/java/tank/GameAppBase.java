package tank;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet {
    public GameScreen game;

    protected void pauseApp() {
    }

    /**
     * A non-null current screen means the MIDlet is resuming after a pause, so the existing screen
     * is shown again instead of building a new game.
     */
    protected void startApp() throws MIDletStateChangeException {
        Displayable d = Display.getDisplay(this).getCurrent();
        if (d == null) {
            game = new GameScreen(this);
            Display.getDisplay(this).setCurrent(game);
        }
        else {
            Display.getDisplay(this).setCurrent(d);
        }
    }

    /**
     * Stops the timer and persists the high-score table on exit; game must have been created by
     * startApp before this runs.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        game.stopTimer();
        game.controller.highScores.save();
        game = null;
    }
}
