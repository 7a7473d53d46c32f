/*
 * Draws the game through an off-screen image: GameTimerTask calls renderFrame on each tick, the
 * current ScreenState draws into bufferGraphics, dirty is set and a repaint is requested, and
 * paint copies the buffer to the display and clears dirty. The dirty flag makes renderFrame skip
 * until paint has shown the previous frame. Key events go to currentState, which HighScoreEntry
 * swaps in and out.
 */
package tank;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/*
 * This class handles canvas logic
 */
class GameScreen extends FullCanvas {
    
    GameAppBase app;
    
    /**
     * buffer
     */
    public javax.microedition.lcdui.Image buffer = null;
    public javax.microedition.lcdui.Graphics bufferGraphics = null;
    public ScreenState currentState = null;
    
    /**
     * true if something in backBuffer has changed
     */
    volatile boolean dirty;
    /**
     * rendering timer
     */
    Timer timer;
    
    int height;
    int width;
    
    GameController controller = null;
    HighScoreEntry entryScreen = null;
    
    boolean hidden = false;
    
    // random numbers generator
    Random random = new Random();
    
    /**
     * Folds the random int into min..max inclusive: for min 1, max 6 and nextInt -17, i becomes
     * 17, then 17 % 6 = 5, plus 1 gives 6.
     */
    public int random(int min, int max) {
        int i = random.nextInt();
        if (i < 0) i = -i;        
        i = (i % (max + 1 - min)) + min;
        return i;
    }
    
    /** Creates a new instance of GameScreen */
    public GameScreen(GameAppBase app) {
        super();
        this.app = app;
        
        // Dirty starts true, so renderFrame skips until paint or showNotify clears it.
        dirty = true;
        
        // screens
        controller = new GameController();
        entryScreen = new HighScoreEntry();
        entryScreen.attach(this);
        currentState = controller;

        controller.attach(this);
        
        height = this.getHeight();
        width = this.getWidth();
        
        // The back buffer matches the canvas size, so states may draw with canvas coordinates.
        buffer = javax.microedition.lcdui.Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();
    }    

    protected void showNotify() {
        dirty = false;
        // The timer restarts only after hideNotify has set hidden; a first show with hidden still
        // false returns here without starting one.
        if (hidden == false) return;
        
        hidden = false;
        startTimer(GameController.frameDelay);
    }

    protected void hideNotify() {
        hidden = true;
        stopTimer();
    }
    
    /**
     * Overriding Canvas.paint() method
     */
    protected void paint(javax.microedition.lcdui.Graphics g) {
        /* no need to repaint
         */
        if (! dirty) return;
        
        if (buffer != null) g.drawImage(buffer, 0, 0, g.TOP | g.LEFT);
        
        dirty = false;
    }
    
    public void startTimer(int aRate) {
        GameTimerTask timerTask = new GameTimerTask(this);
        timer = new Timer();
        // Delay 0 runs the first frame at once; after that the task repeats every aRate
        // milliseconds.
        timer.schedule(timerTask, 0, aRate);
    }
    
    public void stopTimer() {
        if (timer == null) return;
        
        timer.cancel();
        timer = null;
    }
    
    static class GameTimerTask extends TimerTask
    {
        private int tickCount;
        private final GameScreen screen;

        public GameTimerTask(GameScreen screen)
        {
            this.screen = screen;
            tickCount = 0;
        }

        public void run()
        {
            screen.renderFrame();

            if (screen.controller.state != 1) return; 

            // while the controller is in state 1, step the game once every 30 ticks
            tickCount -= ((tickCount + 1) / 30) * 30;
            
            if (tickCount == 0) {
                screen.controller.step();
            }
            tickCount++;
            
        }
    }

    public void renderFrame(){
        if ( bufferGraphics == null ) return;
        // A frame is still waiting for paint, so drawing now would overwrite it before it is
        // shown.
        if ( dirty ) return;
        if (currentState == null) return;
        
        currentState.render();

        dirty = true;
        repaint();
    }

    /**
     * Clips to the target rectangle and draws the whole sheet offset so that sheet point (sheetX,
     * sheetY) lands at (clipX, clipY). For example, clip 10,20 with sheet 32,0 draws the image at
     * -22,20. The clip stays set for later drawing on bufferGraphics.
     */
    public void drawSprite(int clipX // Left
                         , int clipY // Top
                         , int width
                         , int height
                         , int sheetX // Left
                         , int sheetY // Top
                         , ImageHolder sprite) {
        if (sprite.image == null || bufferGraphics == null) {
            return;
        }
        bufferGraphics.setClip(clipX, clipY, width, height);
        bufferGraphics.drawImage(sprite.image, clipX - sheetX, clipY - sheetY, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Input is handled by whichever state currently owns the screen.
     */
    protected void keyPressed(int keyCode) {
        this.currentState.onKeyPressed(keyCode);
    }
    
    protected void keyReleased(int keyCode) {
        this.currentState.onKeyReleased(keyCode);
    }
}
