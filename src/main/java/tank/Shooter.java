/*
 * Models one shell: reset places it, launch starts its flight, and each paint call draws it on the
 * game's shared buffer graphics and moves it. State 0 means in flight, 1 means just ended and 2
 * means idle, and a new shell starts idle. After stop, the next paint draws a cross-shaped burst
 * and sets the shell to idle. Hits are checked through the game controller, which also receives
 * the enemy flag.
 */
package tank;

public class Shooter {

    private GameScreen game;
    Point position;
    Point direction;
    int speed;
    short state;

    boolean enemy;

    int attempts;
    /**
     * The shell stops without a hit after its 21st step, when attempts first exceeds 20.
     */
    int maxAttempts = 20;

    public Shooter(GameScreen game, boolean enemy) {
        this.game = game;
        this.position = new Point();
        this.direction = new Point();
        this.state = 2;
        this.speed = 2;
        this.enemy = enemy;
    }

    /**
     * Sets the start point, the unit direction and the step length in pixels.
     */
    void reset(Point start, Point heading, int speed) {
        position.set(start);
        direction.set(heading);
        this.speed = speed;
        // State is left unchanged here, so launch must follow to start a flight.
        attempts = 0;
    }

    void launch() {
        // Launching from state 1 skips the burst that has not yet been drawn.
        if (state != 0) {
            state = 0;
        }
    }

    void stop() {
        // Only a flying shell can end, so repeated calls still produce one burst.
        if (state == 0) {
            state = 1;
        }
    }

    void paint(Point pos) {
        switch (state) {
            case 0:
            {
                // Subtracting pos turns the shell's position into buffer coordinates, and the clip
                // confines drawing to a 3 by 3 area.
                game.bufferGraphics.setClip(position.x - pos.x, position.y - pos.y, 3, 3);
                game.bufferGraphics.setColor(0,0,0);

                // shell shape depends on the direction of flight
                switch (direction.x * 2 + direction.y) {
                    case 1:
                        game.bufferGraphics.fillArc(position.x - pos.x, position.y - pos.y - 3, 3, 6, 180, 360);
                        break;
                    case -1:
                        game.bufferGraphics.fillArc(position.x - pos.x, position.y - pos.y, 3, 6, 0, 180);
                        break;
                    case 2:
                        game.bufferGraphics.fillArc(position.x - pos.x - 3, position.y - pos.y, 6, 3, 270, 450);
                        break;
                    case -2:
                        game.bufferGraphics.fillArc(position.x - pos.x, position.y - pos.y, 6, 3, 90, 270);
                        break;
                }

                // A hit ends the flight at once. Otherwise the shell advances speed pixels, and
                // after more than maxAttempts steps it ends without a hit.
                if (game.controller.checkHit(position, direction, speed, enemy) == 1) {
                    stop();
                } else {
                    position.addScaled(direction, speed);
                    ++attempts;
                    if (attempts > maxAttempts) {
                        stop();
                    }
                }
            }
            break;

            case 1:
            {
                // The burst is a 4 by 4 cross around the last position, shown for one paint before
                // the shell goes idle.
                game.bufferGraphics.setClip(position.x - pos.x - 1, position.y - pos.y - 1, 4, 4);
                game.bufferGraphics.setColor(0,0,0);
                game.bufferGraphics.drawLine(position.x - pos.x - 1, position.y - pos.y - 1, position.x - pos.x + 2, position.y - pos.y + 2);
                game.bufferGraphics.drawLine(position.x - pos.x - 1, position.y - pos.y + 2, position.x - pos.x + 2, position.y - pos.y - 1);
                state = 2;
            }
            break;
        }
    }
}
