package tank;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the game on the canvas: title, levels, enemies, collisions and the high-score table.
 */
class GameController extends ScreenState {

    static int frameDelay = 50; // timer period in ms

    private GameScreen canvas;

    int state;
    /*
    0 - title with the high-score table
    1 - playing
    2 - level complete
    4 - game over
    7 - back from the name entry, shown like 0
    */

    int score, lives, currentLevel, killCount, enemiesLeft, hits, shots;
    int enemiesToSpawn; // enemies of this level not yet on the field

    PlayerTank player;
    EnemyTank[] enemies = new EnemyTank[4];
    HighScoreStore highScores;
    MapRenderer map;
    short[][] tiles; // the current level's map, shells break bricks in it
    Bounds mapBounds = new Bounds();

    ImageHolder tileImage, playerImage, enemyImage, frozenImage, explosionImage;

    Point startPoint = new Point(12 * 16, 24 * 16);
    Point[] spawnPoints = {new Point(16, 16), new Point(12 * 16, 16), new Point(24 * 16, 16)};
    Point up = new Point(0, -1);
    Point down = new Point(0, 1);
    Point left = new Point(-1, 0);
    Point right = new Point(1, 0);
    Point still = new Point(); // zero direction, to test a place
    Point turn = new Point(); // direction tried by handleFrozenTank
    Point center = new Point(); // top-left of a view centred on the player

    public void attach(GameScreen canvas) {
        this.canvas = canvas;
        tileImage = new ImageHolder("/tiles.png");
        playerImage = new ImageHolder("/player.png");
        enemyImage = new ImageHolder("/enemy.png");
        frozenImage = new ImageHolder("/frozen.png");
        explosionImage = new ImageHolder("/explosion.png");
        map = new MapRenderer(canvas, (short) 16, (short) 16);
        player = new PlayerTank(canvas, playerImage, (short) 16, (short) 16);
        highScores = new HighScoreStore();
        // The table is loaded before the timer starts, so the first title frame can draw it.
        highScores.load();
        state = 0;
        canvas.startTimer(frameDelay);
    }

    // Load the current level with a fresh copy of its map
    void loadLevel() {
        // currentLevel counts from 1, so level 1 uses maps[0].
        short[][] source = GameData.maps[currentLevel - 1];
        // Each row is copied because checkHit clears brick tiles in tiles, and GameData.maps must
        // stay intact for the next time this level loads.
        tiles = new short[source.length][];
        for (int i = 0; i < source.length; i++) {
            tiles[i] = new short[source[i].length];
            System.arraycopy(source[i], 0, tiles[i], 0, source[i].length);
        }
        map.setMap((short) tiles[0].length, (short) tiles.length, tiles, tileImage);
        // Bounds are in pixels, at 16 per tile.
        mapBounds.setCoords(0, 0, tiles[0].length * 16, tiles.length * 16);
        hits = 0;
        shots = 0;
        enemiesLeft = 10;
        enemiesToSpawn = 10;
        // Enemies of the previous level are dropped, so step() can spawn into every slot.
        for (int i = 0; i < enemies.length; i++)
            enemies[i] = null;
        respawn();
    }

    // Put the player at the start
    void respawn() {
        player.init(startPoint, up, (short) 4, mapBounds);
    }

    public void onKeyPressed(int keyCode) {
        switch (state) {
            // Any key on the title starts a new game at level 1 with 3 lives.
            case 0:
            case 7:
                score = 0;
                lives = 3;
                killCount = 0;
                currentLevel = 1;
                loadLevel();
                state = 1;
                break;
            case 2:
                // after the last map the first comes again; the upgrade level is kept
                int upgrade = player.level;
                // Levels wrap around. With 3 maps, level 3 gives 3 % 3 + 1 = 1 and level 1 gives
                // 2.
                currentLevel = currentLevel % GameData.maps.length + 1;
                loadLevel();
                if (upgrade > 0) player.setLevel(upgrade);
                state = 1;
                break;
            case 1:
                switch (canvas.getGameAction(keyCode)) {
                    case Canvas.UP:
                        player.startMove(up);
                        break;
                    case Canvas.DOWN:
                        player.startMove(down);
                        break;
                    case Canvas.LEFT:
                        player.startMove(left);
                        break;
                    case Canvas.RIGHT:
                        player.startMove(right);
                        break;
                    case Canvas.FIRE:
                        player.fire();
                        break;
                }
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
        switch (state) {
            case 4:
                // on release, so that this key does not reach the name entry
                if (score > highScores.scores[highScores.size - 1])
                    canvas.entryScreen.open(this);
                else
                    state = 0;
                break;
            case 1:
                switch (canvas.getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        player.stopMove();
                        break;
                }
                break;
        }
    }

    // Spawn an enemy when there is room; the timer calls this while playing
    void step() {
        // Once all 10 enemies of the level are out, nothing more spawns.
        if (enemiesToSpawn <= 0) return;
        int free = -1;
        // Counting down leaves free at the lowest slot that is empty or holds a finished tank
        // (state 3).
        for (int i = enemies.length - 1; i >= 0; i--)
            if (enemies[i] == null || enemies[i].state == 3) free = i;
        if (free < 0) return;
        Point p = spawnPoints[canvas.random(0, spawnPoints.length - 1)];
        // If a tank covers the spawn point, this tick is skipped without using up an enemy. still
        // with step 0 tests the place itself.
        if (checkMove(p, still, 0) != 0) return;
        EnemyTank enemy = new EnemyTank(canvas, enemyImage, (short) 16, (short) 16);
        enemy.init(p, down, 4, canvas.random(0, 1) == 1);
        enemy.setLevel(canvas.random(0, currentLevel - 1), currentLevel);
        enemiesToSpawn--;
        // every fourth enemy of a level is frozen
        if ((10 - enemiesToSpawn) % 4 == 0) enemy.freeze();
        enemies[free] = enemy;
    }

    // true when (x, y) lies inside the 16x16 box at p
    boolean inside(Point p, int x, int y) {
        return x >= p.x && x < p.x + 16 && y >= p.y && y < p.y + 16;
    }

    // true when the 16x16 box at (x, y) overlaps the live tank at p
    boolean overlaps(Point position, Point p, int x, int y, int tankState) {
        // The reference comparison keeps a tank from colliding with itself. Tanks in state 2 or
        // above no longer block.
        return p != position && tankState < 2
                && x < p.x + 16 && p.x < x + 16 && y < p.y + 16 && p.y < y + 16;
    }

    /**
     * 0 when the box moved by direction*step is free. Map edge or a tile that isn't ground: 1 up,
     * 2 down, 3 left, 4 right; another tank: 5 to 8 in the same order.
     */
    int checkMove(Point position, Point direction, int step) {
        // A zero direction, as with still, falls through to code 4.
        int code = direction.y < 0 ? 1 : direction.y > 0 ? 2 : direction.x < 0 ? 3 : 4;
        int x = position.x + direction.x * step;
        int y = position.y + direction.y * step;
        // This check comes first so the tile lookups below never index outside the map.
        if (x < 0 || y < 0 || x + 16 > tiles[0].length * 16 || y + 16 > tiles.length * 16)
            return code;
        // The box covers one tile per axis when aligned and two otherwise: y = 20 reads rows 1 and
        // 2, y = 32 only row 2. Any nonzero tile blocks a tank.
        for (int r = y / 16; r <= (y + 15) / 16; r++)
            for (int c = x / 16; c <= (x + 15) / 16; c++)
                if (tiles[r][c] != 0) return code;
        if (overlaps(position, player.position, x, y, player.state)) return code + 4;
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i] != null && overlaps(position, enemies[i].position, x, y, enemies[i].state))
                return code + 4;
        return 0;
    }

    /**
     * 1 when the shell's next point hits the map's edge, a brick (which breaks), steel or a tank.
     */
    int checkHit(Point position, Point direction, int step, boolean enemyShell) {
        int x = position.x + direction.x * step;
        int y = position.y + direction.y * step;
        // A shell is a single point, so the far edges use >=, unlike the box test in checkMove.
        if (x < 0 || y < 0 || x >= tiles[0].length * 16 || y >= tiles.length * 16) return 1;
        // Only 1 (brick) and 2 (steel) stop a shell. Other tile values let it pass.
        switch (tiles[y / 16][x / 16]) {
            case 1:
                tiles[y / 16][x / 16] = 0;
                return 1;
            case 2:
                return 1;
        }
        // Enemy shells hit only the player and pass through other enemies.
        if (enemyShell) {
            if (inside(player.position, x, y)) {
                player.explode();
                return 1;
            }
            return 0;
        }
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i] != null && enemies[i].state < 2 && inside(enemies[i].position, x, y)) {
                hits++;
                enemies[i].onEnemyKilled();
                return 1;
            }
        return 0;
    }

    // Turn a frozen tank toward the player, along the axis with the larger gap, when that way is free
    void handleFrozenTank(Point position, Point direction, int step) {
        int dx = player.position.x - position.x;
        int dy = player.position.y - position.y;
        // Ties turn the tank vertically. When it sits exactly on the player, dy = 0 turns it up.
        if (Math.abs(dx) > Math.abs(dy))
            turn.setXY(dx > 0 ? 1 : -1, 0);
        else
            turn.setXY(0, dy > 0 ? 1 : -1);
        // The direction changes only when the turn is free; otherwise the tank keeps its course.
        if (checkMove(position, turn, step) == 0) direction.set(turn);
    }

    public void render() {
        Graphics g = canvas.bufferGraphics;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        switch (state) {
            case 1:
                // Adding 8 centres the view on the middle of the 16-pixel tank.
                center.setXY(player.position.x + 8 - w / 2, player.position.y + 8 - h / 2);
                Point view = map.draw(center);
                for (int i = 0; i < enemies.length; i++)
                    if (enemies[i] != null && enemies[i].state != 3)
                        enemies[i].update(view);
                player.update(view);
                // drawSprite leaves the clip on its sprite
                g.setClip(0, 0, w, h);
                g.setColor(0, 0, 0);
                // This fills a 14-pixel bar behind the status line.
                g.fillRect(0, 0, w, 14);
                g.setColor(255, 255, 255);
                g.drawString("L" + currentLevel + "  Lives " + lives + "  " + score + "  Enemies " + enemiesLeft,
                        2, 1, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
            case 4:
                // There is no clear here, so the message is drawn over the last game frame.
                g.setClip(0, 0, w, h);
                g.setColor(255, 255, 255);
                g.drawString(state == 2 ? "Level complete" : "Game over", w / 2, h / 2,
                        Graphics.BASELINE | Graphics.HCENTER);
                break;
            default:
                // States 0 and 7, and any other state, show the table.
                g.setClip(0, 0, w, h);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, w, h);
                g.setColor(255, 255, 255);
                g.drawString("High scores", w / 2, 20, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < highScores.size; i++) {
                    g.drawString(highScores.names[i].toString(), 20, 50 + i * 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + highScores.scores[i], w - 20, 50 + i * 20, Graphics.TOP | Graphics.RIGHT);
                }
                g.drawString("Press a key to start", w / 2, h - 30, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }
}
