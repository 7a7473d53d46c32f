/*
 * Base for screen modes; each hook does nothing unless overridden.
 */
package tank;

abstract class ScreenState {
    public void attach(GameScreen canvas){}
    public void stopTimer(){}
    public void onKeyPressed(int keyCode){}
    public void onKeyReleased(int keyCode){}
    public void render(){}
}
