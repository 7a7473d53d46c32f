package tank;

public class PlayerTank {

    private GameScreen game; // reference to main game

    Point position; // position of player tank
    Point direction; // direction of player tank
    Point screenPosition; // position of player tank on screen
    Point bulletDirection;

    ImageHolder graphics; // player tank graphics
    short moveStep; // number of pixels for each move

    short tileWidth, tileHeight; // size of main game tile

    short bulletSpeed; // speed given to each fired bullet

    Bounds mapBounds; // bounds of map

    short state;
    /*
    0 - normal
    1 - moving
    2 - exploding
    3 - exploded
    */

    Point tmpPosition; // temporary point
    Point aim; // mark of player tank

    Shooter[] bullets; // set of player bullets
    int maxBullets; // maximum number of bullets player can shoot

    int frame; // frame of explosion animation of player tank

    int level; // level of player tank

    boolean invulnerable; // player tank cannot explode yet

    int respawnTimer; // blinking timer after spawn

    // Player tank
    public PlayerTank(GameScreen g, ImageHolder d, short w, short h) {
        game = g;
        graphics = d;
        position = new Point();
        direction = new Point();
        screenPosition = new Point();
        tmpPosition = new Point();
        aim = new Point();
        mapBounds = new Bounds();
        bulletDirection = new Point();
        bullets = new Shooter[3];
        tileWidth = w;
        tileHeight = h;
    }

    // Init player tank
    void init(Point p, Point d, short st, Bounds bounds) {
        position.set(p);
        direction.set(d);
        moveStep = st;
        mapBounds.set(bounds);

        level = 0;
        maxBullets = 1;
        bulletSpeed = 10;

        frame = 0;
        state = 0;
        invulnerable = true;
        respawnTimer = 30;
    }

    // Start moving in a direction
    void startMove(Point d) {
        if (state != 0) return;
        state = 1;
        direction.set(d);
    }

    // Stop moving
    void stopMove() {
        if (state != 1) return;
        state = 0;
    }

    // Explode
    void explode() {
        // States 2 and 3 are final until respawn, so a second hit during the explosion does
        // nothing.
        if (state >= 2) return;
        // While invulnerable after spawn or init, the tank cannot be hit; update clears it when
        // respawnTimer reaches zero.
        if (invulnerable) return;
        state = 2;
        // Bullets are only flagged with state 2 here; the array is kept, and slots past maxBullets
        // are never touched.
        for (int i = maxBullets - 1; i >= 0; i--)
            if (bullets[i] != null)
                bullets[i].state = 2;
    }

    // Player tank dies
    void die() {
        state = 3;
        game.controller.lives--;
    }

    // Set player tank level
    void setLevel(int l) {
       // Levels outside 0..3 store the level but keep the current speed and bullet settings.
       level = l;
       switch (level) {
           case 0:
               moveStep = 4;
               maxBullets = 1;
               bulletSpeed = 8;
               break;
           case 1:
               moveStep = 4;
               maxBullets = 2;
               bulletSpeed = 8;
               break;
           case 2:
               moveStep = 8;
               maxBullets = 2;
               bulletSpeed = 12;
               // Doubling the step to 8 can leave an odd offset, so the position is snapped down
               // to the tile grid, e.g. x 37 with 16-pixel tiles becomes 32. tileWidth is used for
               // y as well, so this assumes square tiles.
               position.setXY(position.x / tileWidth * tileWidth,
                       position.y / tileWidth * tileWidth);
               break;
           case 3:
               moveStep = 8;
               maxBullets = 3;
               bulletSpeed = 12;
               break;
       }
    }

    // Fire a bullet from the first suitable slot
    void fire() {
        if (state > 1) return;
        for (int i = maxBullets - 1; i >= 0; i--) {
            if (bullets[i] == null)
                bullets[i] = new Shooter(game, false);
            // A slot in state 0 holds a bullet in flight and is skipped; any other state can be
            // reused.
            if (bullets[i].state == 0) continue;
            // The direction is encoded as x*2+y: up (0,-1) gives -1, down (0,1) gives 1, left
            // (-1,0) gives -2, right (1,0) gives 2; a zero direction matches no case and fires
            // nothing.
            switch (direction.x * 2 + direction.y) {
                case -2:
                    // The bullet starts on the tank edge it faces, centred across it; the -2
                    // assumes a bullet about 4 pixels wide.
                    screenPosition.setXY(position.x,
                            position.y + tileHeight / 2 - 2);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    game.controller.shots++;
                    bullets[i].launch();
                    break;
                case -1:
                    screenPosition.setXY(position.x + tileWidth / 2 - 2,
                            position.y);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    game.controller.shots++;
                    bullets[i].launch();
                    break;
                case 1:
                    screenPosition.setXY(position.x + tileWidth / 2 - 2,
                            position.y + tileHeight);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    game.controller.shots++;
                    bullets[i].launch();
                    break;
                case 2:
                    screenPosition.setXY(position.x + tileWidth,
                            position.y + tileHeight / 2 - 2);
                    bulletDirection.setXY(direction.x, direction.y);
                    bullets[i].reset(screenPosition, bulletDirection, bulletSpeed);
                    game.controller.shots++;
                    bullets[i].launch();
                    break;
            }
            // At most one bullet is launched per call, from the highest free slot below
            // maxBullets.
            break;
        }
    }

    // draw player tank
    int update(Point delta) {
        screenPosition.setXY(position.x - delta.x, position.y - delta.y);
        if (state < 2) {
            // Sprite row order is up 0, right 1, down 2, left 3, matching the rows of the sheet.
            int n = (direction.x == 0) ? ((direction.y == 1) ? 2 : 0) :
                ((direction.x == 1) ? 1 : 3);
            // blink after spawn
            if (respawnTimer > 0) {
                // The tank is hidden on frames where the timer is a multiple of 6, which gives the
                // blink; e.g. at 30, 24 and 18 nothing is drawn.
                if (respawnTimer != respawnTimer / 6 * 6) {
                    game.drawSprite(screenPosition.x, screenPosition.y, tileWidth,
                            tileHeight, 0, n * tileHeight, graphics);
                }
                respawnTimer--;
                if (respawnTimer == 0) invulnerable = false;
            }
            else {
                game.drawSprite(screenPosition.x, screenPosition.y, tileWidth,
                        tileHeight, 0, n * tileHeight, graphics);
            }
        }

        game.bufferGraphics.setColor(255, 0, 0);
        int mark = level;
        // One short red stripe is drawn per level, 3 pixels apart from the tank centre. The
        // offsets 16, 11 and 14 assume 16-pixel tiles.
        while (mark > 0) {
            switch (direction.x * 2 + direction.y) {
               case -2:
                   game.bufferGraphics.drawLine(screenPosition.x + 16 - 3 * mark,
                           screenPosition.y + 11,
                           screenPosition.x + 16 - 3 * mark,
                           screenPosition.y + 14);
                   break;
               case -1:
                   game.bufferGraphics.drawLine(screenPosition.x + 2,
                           screenPosition.y + 16 - 3 * mark,
                           screenPosition.x + 5,
                           screenPosition.y + 16 - 3 * mark);
                   break;
               case 1:
                   game.bufferGraphics.drawLine(screenPosition.x + 11,
                           screenPosition.y + 3 * mark,
                           screenPosition.x + 14,
                           screenPosition.y + 3 * mark);
                   break;
               case 2:
                   game.bufferGraphics.drawLine(screenPosition.x + 3 * mark,
                           screenPosition.y + 2,
                           screenPosition.x + 3 * mark,
                           screenPosition.y + 5);
                   break;
           }
           mark--;
        }

        // Bullets in state 2 have been cancelled and are not painted.
        for (int i = maxBullets - 1; i >= 0; i--)
           if ((bullets[i] != null) && (bullets[i].state != 2))
               bullets[i].paint(delta);

        switch (state) {
            case 1:
                int collision = game.controller.checkMove(position,
                            direction, moveStep);
                // A check result below 1 means the path is free. Any blocked result leaves the
                // tank where it is, still in state 1.
                if (collision < 1) position.addScaled(direction, moveStep);
                break;
            case 2:
                if (frame < 20) {
                    // frame mod 3 cycles three explosion rows over 20 frames, and die runs on the
                    // 21st call.
                    int explosionRow = frame - 3 * (frame / 3);
                    game.drawSprite(position.x - delta.x,
                            position.y - delta.y,
                            tileWidth, tileHeight, 0, explosionRow * tileHeight,
                            game.controller.explosionImage);
                    frame++;
                }
                else {
                    die();
                }
                break;
            case 3:
                // State 3 is reached for a single update only, because respawn or the game-over
                // state replaces it.
                if (game.controller.lives > 0) {
                    game.controller.respawn();
                }
                else {
                    game.controller.state = 4;
                }
                break;
        }

        // The return value is always 0.
        return 0;
    }
}
