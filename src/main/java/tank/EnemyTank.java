/*
 * Drives one enemy tank per frame. update draws the tank's sprite, level marks and in-flight
 * bullets, then advances a small state machine: a stopped tank resumes moving, and a moving tank
 * may fire, asks the controller whether its step is allowed, and then moves or turns. An exploding
 * tank plays 20 frames before it is destroyed. onEnemyKilled and the explosion branch update
 * shared counters on canvas.controller (kills, enemies left, score, lives, game state). Call init
 * before the first update, and call setLevel after init, because init resets the level-dependent
 * fields.
 */
package tank;

public class EnemyTank {

	private GameScreen canvas; // reference to main game

    /**
     * Sprite sheet with one row per facing, selected in update by the row index n.
     */
    ImageHolder graphics; // enemy tank graphics

    /**
     * bulletDirection is a separate scratch point, so the tank's own direction object is never the
     * one handed to a bullet's reset.
     */
    Point position, direction, screenPosition, bulletDirection;

	/**
	 * Three slots match the largest maxBullets that setLevel sets; fire creates each slot when it
	 * is first used.
	 */
	Shooter[] bullets; // set of enemy bullets

	int moveSpeed; // number of pixels for each move
	short tileWidth, tileHeight; // size of main game tile

	boolean frozen; // is tank frozen
	boolean smartAi; // has tank AI
	int maxBullets; // maximum number of bullets enemy can shoot
	int bulletSpeed; // speed of bullets

	short state;
	/*
	0 - normal
	1 - moving
	2 - exploding
	3 - destroyed
	*/

	int frameCount;
	/**
	 * The frozen timer: after 300 frozen frames the tank thaws. freeze() resets it.
	 */
	int frozenFrames; // number of frames spent frozen
	/**
	 * Upper bound passed to canvas.random before firing; fire is called only when the draw returns
	 * 0, so lower values give fewer possible outcomes per frame.
	 */
	int aiInterval; // chance divisor for firing
	/**
	 * Also the number of red marks drawn on the tank, from 0 to 3.
	 */
	int level; // level of enemy tank

	// Enemy tank
    public EnemyTank(GameScreen g, ImageHolder d, short w, short h) {
        canvas = g;
        graphics = d;
        position = new Point();
        direction = new Point();
        screenPosition = new Point();
        bulletDirection = new Point();
        bullets = new Shooter[3];
        tileWidth = w;
        tileHeight = h;
    }

    // Init enemy tank
    void init(Point p, Point d, int s, boolean a) {
        // Copies the given points into points this tank owns rather than keeping the caller's
        // objects.
        position.set(p);
        direction.set(d);
        moveSpeed = s;
        smartAi = a;

        // Defaults for a level-0 tank; setLevel overwrites them and moveSpeed.
        maxBullets = 1;
        bulletSpeed = 6;
        aiInterval = 15;

        frameCount = 0;
        state = 0;
        frozen = false;
    }

    // Set enemy level
    void setLevel(int l, int pl) {
        // Levels above 3 are capped at 3. A negative level matches no case below, so the previous
        // stats stay and no marks are drawn.
        if (l > 3)
             level = 3;
        else
            level = l;
        switch(level) {
            case 0:
                maxBullets = 1;
                bulletSpeed = 6;
                // pl lowers the interval, so enemies fire more often: with pl 3, level 0 gives 17
                // - 6 = 11 and level 1 gives 8 - 3 = 5.
                aiInterval = 17 - pl * 2;
                moveSpeed = 4;
                break;
            case 1:
                maxBullets = 2;
                bulletSpeed = 7;
                aiInterval = 8 - pl;
                moveSpeed = 4;
                break;
            case 2:
                maxBullets = 2;
                bulletSpeed = 8;
                aiInterval = 1;
                moveSpeed = 8;
                break;
            case 3:
                maxBullets = 3;
                bulletSpeed = 9;
                aiInterval = 0;
                moveSpeed = 8;
                break;
        }
    }

    // Freeze enemy tank
    void freeze() {
        frozen = true;
        frozenFrames = 0;
    }

    /**
     * Accepted only from state 0; a moving, exploding or destroyed tank ignores it.
     */
    void startMove(Point d) {
        if (state != 0) return;
        state = 1;
        direction.set(d);
    }

    // Stop moving
    void stopMove() {
        if (state != 1 ) return;
        state = 0;
    }

    // Enemy was killed
    void onEnemyKilled() {
        // A frozen tank cannot be killed.
        if (frozen) return;
        // Player upgrades trigger on exact kill counts, so each threshold (15, 25, 60) fires once
        // as the shared counter passes it.
        state = 2;
        canvas.controller.killCount++;
        if (canvas.controller.killCount == 15)
            canvas.controller.player.setLevel(1);
        else if (canvas.controller.killCount == 25)
            canvas.controller.player.setLevel(2);
        else if (canvas.controller.killCount == 60)
            canvas.controller.player.setLevel(3);
        canvas.controller.enemiesLeft--;
        // Flags only the slots below the current maxBullets as state 2, so update stops painting
        // them.
        for (int i = maxBullets - 1; i >= 0; i--)
            if (bullets[i] != null)
                bullets[i].state = 2;
    }

    // Mark tank as destroyed
    void destroy() {
        frozen = false;
        state = 3;
    }

    // Fire a bullet
    void fire() {
        // only a moving tank fires
       if (state != 1) return;
       // Scans slots from the highest down. A bullet in state 0 is still in flight and is skipped;
       // the first other slot, including a new one, is relaunched.
       for (int i = maxBullets - 1; i >= 0; i--) {
           if (bullets[i] == null)
                    bullets[i] = new Shooter(canvas, true);
           if (bullets[i].state == 0) continue;
           // Launch the bullet in the current direction
           switch (direction.x * 2 + direction.y) {
               case -2:
                    // Left: the bullet starts at the tank's left edge, centred vertically. With
                    // tileHeight 16 that is y + 6.
                    screenPosition.setXY(position.x,
                            position.y + tileHeight / 2 - 2);
                    // screenPosition is reused here as the bullet's start point.
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    bullets[i].launch();
                    break;
               case -1:
                    // Up: the bullet starts at the top edge, centred horizontally.
                    screenPosition.setXY(position.x + tileWidth / 2 - 2,
                            position.y);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    bullets[i].launch();
                    break;
               case 1:
                   // Down: the bullet starts one tile below the top edge.
                   screenPosition.setXY(position.x + tileWidth / 2 - 2,
                           position.y + tileHeight);
                   bulletDirection.setXY(direction.x, direction.y);
                   bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                   bullets[i].launch();
                   break;
               case 2:
                    // Right: the bullet starts one tile to the right of the left edge.
                    screenPosition.setXY(position.x + tileWidth,
                            position.y + tileHeight / 2 - 2);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    bullets[i].launch();
                    break;
          }
          // Stops after the first usable slot, so each call launches at most one bullet.
          break;
       }
    }

    // Draw and update enemy tank
    int update(Point viewport) {

        // screenPosition is overwritten with screen coordinates, so fire must not depend on
        // it across frames.
        screenPosition.setXY(position.x - viewport.x, position.y - viewport.y);
        if (state < 2) {
            // Sprite row per facing: up 0, right 1, down 2, left 3. Any direction with x 0 and y
            // not 1 counts as up.
            int n = (direction.x == 0) ? ((direction.y == 1) ? 2 : 0) :
                    ((direction.x == 1) ? 1 : 3);

            // Animate of frozen period
            if (frozen) {
                // While frozen, the same row is taken from the shared frozen image. Movement below
                // is not blocked by frozen.
                canvas.drawSprite(screenPosition.x, screenPosition.y,
                        tileWidth, tileHeight, 0,
                        n * tileHeight, canvas.controller.frozenImage);
                frozenFrames++;
                if (frozenFrames > 299)
                    frozen = false;
            }
            else {
                canvas.drawSprite(screenPosition.x, screenPosition.y,
                        tileWidth, tileHeight, 0,
                        n * tileHeight, graphics);
            }

            canvas.bufferGraphics.setColor(255, 0, 0);
            // Draws one red line per level, 3 pixels apart along the side given by the facing. For
            // example, level 2 facing left draws at x + 10 and x + 13.
            int mark = level;
            while (mark > 0) {
                switch (direction.x * 2 + direction.y) {
                   case -2:
                        canvas.bufferGraphics.drawLine(screenPosition.x + 16 - 3 * mark,
                                screenPosition.y + 11,
                                screenPosition.x + 16 - 3 * mark,
                                screenPosition.y + 14);
                       break;
                   case -1:
                       canvas.bufferGraphics.drawLine(screenPosition.x + 2,
                               screenPosition.y + 16 - 3 * mark,
                                     screenPosition.x + 5,
                                     screenPosition.y + 16 - 3 * mark);
                           break;
                       case 1:
                           canvas.bufferGraphics.drawLine(screenPosition.x + 11,
                                   screenPosition.y + 3 * mark,
                                   screenPosition.x + 14,
                                   screenPosition.y + 3 * mark);
                               break;
                       case 2:
                               canvas.bufferGraphics.drawLine(screenPosition.x + 3 * mark,
                                       screenPosition.y + 2,
                                     screenPosition.x + 3 * mark,
                                     screenPosition.y + 5);
                           break;
               }
               mark--;
            }

            // Bullets in flight are painted only while the tank is not exploding or destroyed.
            for (int i = maxBullets - 1; i >= 0; i--)
                if ((bullets[i] != null) && (bullets[i].state == 0))
                    bullets[i].paint(viewport);
        }

        switch (state) {
            case 0:
                // A stopped tank restarts moving on the next frame, so stopMove only pauses it for
                // one frame.
                state = 1;
                break;
            case 1:
                // A frozen tank also hands its position, direction and speed to the controller
                // whenever this draw returns 0.
                if (frozen && canvas.random(0, 40) == 0)
                    canvas.controller.handleFrozenTank(position, direction, moveSpeed);
                if (canvas.random(0, aiInterval) == 0)
                    fire();
                // The move result picks the branch. 0 means move. The paired codes 1/5, 2/6, 3/7
                // and 4/8 keep the tank in place and set a new direction. Any other result leaves
                // both unchanged.
                switch (canvas.controller.checkMove(position, direction, moveSpeed)) {
                    case 0:
                        position.addScaled(direction, moveSpeed);
                        // occasionally turn at random
                        switch (canvas.random(0, 100)) {
                            case 0:
                                direction.setXY(0, -1);
                                break;
                            case 1:
                                direction.setXY(0, 1);
                                break;
                            case 2:
                                direction.setXY(-1, 0);
                                break;
                            case 3:
                                direction.setXY(1, 0);
                                break;
                        }
                        return 1;
                    case 1:
                    case 5:
                        // A tank without smartAi always takes the same fixed direction for each
                        // code pair; a smartAi tank picks from three options at random.
                        if (!smartAi) {
                            direction.setXY(1, 0);
                            break;
                        }
                        switch (canvas.random(0, 2)) {
                            case 0:
                                direction.setXY(0, 1);
                                break;
                            case 1:
                                direction.setXY(1, 0);
                                break;
                            case 2:
                                direction.setXY(-1, 0);
                                break;
                        }
                        break;
                    case 2:
                    case 6:
                        if (!smartAi) {
                            direction.setXY(-1, 0);
                            break;
                        }
                        switch (canvas.random(0, 2)) {
                            case 0:
                                direction.setXY(0, -1);
                                break;
                            case 1:
                                direction.setXY(1, 0);
                                break;
                            case 2:
                                direction.setXY(-1, 0);
                                break;
                        }
                        break;
                    case 3:
                    case 7:
                        if (!smartAi) {
                            direction.setXY(0, -1);
                            break;
                        }
                        // Cases 0 and 1 both choose up here, so up comes out for two of the three
                        // listed draws.
                        switch (canvas.random(0, 2)) {
                            case 0:
                                direction.setXY(0, -1);
                                break;
                            case 1:
                                direction.setXY(0, -1);
                                break;
                            case 2:
                                direction.setXY(1, 0);
                                break;
                        }
                        break;
                    case 4:
                    case 8:
                        if (!smartAi) {
                            direction.setXY(0, 1);
                            break;
                        }
                        switch (canvas.random(0, 2)) {
                            case 0:
                                direction.setXY(0, -1);
                                break;
                            case 1:
                                direction.setXY(0, 1);
                                break;
                            case 2:
                                direction.setXY(-1, 0);
                                break;
                        }
                        break;
                }
                break;
            case 2:
                {
                    // frameCount mod 3 cycles three explosion rows. On frame 20, destroy sets
                    // state 3, which no later case handles.
                    int explosionRow = frameCount - 3 * (frameCount / 3);
                    canvas.drawSprite(position.x - viewport.x,
                            position.y - viewport.y,
                            tileWidth, tileHeight, 0, explosionRow * tileHeight,
                            canvas.controller.explosionImage);
                    frameCount++;
                    if (frameCount >= 20) {
                        destroy();
                        // last enemy destroyed: add level score, extra life every 700 points
                        if (canvas.controller.enemiesLeft <= 0) {
                            // The bonus is the level's base score plus hit percentage, using
                            // integer division: 30 hits in 60 shots add 50.
                            int bonus = GameData.levelScores[canvas.controller.currentLevel - 1]
                                    + canvas.controller.hits * 100 / canvas.controller.shots;
                            // Grants one extra life when the bonus crosses a multiple of 700. For
                            // example, score 650 plus bonus 100 gives 750 / 700 = 1 > 0. A bonus
                            // that crosses two multiples still grants one life.
                            if ((canvas.controller.score + bonus) / 700 > canvas.controller.score / 700)
                                canvas.controller.lives++;
                            canvas.controller.score += bonus;
                            // Moves the shared game state to 2 once the last enemy finishes
                            // exploding.
                            canvas.controller.state = 2;
                        }
                    }
                    break;
                }
        }
        // Every path, including the early return after a move, yields 1.
        return 1;
    }
}
