/*
 * Tests the tank game by driving GameController and its screens directly. Each test starts the
 * MIDlet in MicroEmulator, headless, with record stores kept in memory, then stops the frame
 * timer. After that the game moves only when a test calls a key handler, step() or frames(n),
 * which renders the current state n times. Helpers put the player and one enemy at known pixel
 * positions so shells and collisions land on known tiles. Assertions read controller fields such
 * as state, score, tiles and enemies straight from the object.
 */
package tank;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet headless in MicroEmulator with its timer stopped, and drives it through its key
 * handlers, step() and frames.
 */
public class GameTest {
    GameAppBase app;
    GameScreen game;
    GameController c;

    @Before
    public void start() throws InterruptedException {
        // The in-memory record store outlives a restart within the same run, which is what
        // tableLasts relies on when it calls start() a second time.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "tank.GameAppBase"});
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        game = app.game;
        c = game.controller;
        // the phone shows the screen on its own thread: wait for its showNotify, then stop the
        // timer and let a frame already running end
        for (int i = 0; i < 100 && (game.dirty || !game.isShown()); i++)
            Thread.sleep(20);
        do {
            game.hideNotify();
            // Sleeping 60 ms, longer than the 50 ms frame period, lets a frame that is already
            // running finish before the timer is checked again.
            Thread.sleep(60);
        } while (game.timer != null);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++)
            game.currentState.render();
    }

    // a new game with the player on open ground at row 9, facing up
    void newGame() {
        // In state 0 this press starts level 1. The release that follows is not a direction, so
        // onKeyReleased leaves the player alone.
        game.keyPressed(-5);
        game.keyReleased(-5);
        // (192, 144) is column 12, row 9.
        c.player.position.setXY(192, 144);
    }

    // an enemy from step() that hardly fires on its own, placed at (x, y) facing down
    EnemyTank enemyAt(int x, int y) {
        // With every slot empty, the free-slot search runs from the end and keeps the lowest
        // index, so the new enemy always lands in slot 0.
        c.step();
        EnemyTank e = c.enemies[0];
        e.aiInterval = 1000000;
        e.position.setXY(x, y);
        e.direction.setXY(0, 1);
        return e;
    }

    // the player fires up at the enemy two tiles above it
    void shootEnemy(EnemyTank e) {
        e.position.setXY(192, 112);
        e.direction.setXY(0, 1);
        c.player.direction.setXY(0, -1);
        game.keyPressed(-5);
        // Three frames are enough for the shell to cross the empty row 8 and reach the enemy in
        // row 7.
        frames(3);
    }

    // once the blink is over, the enemy right above the player fires down on it
    void shootPlayer(EnemyTank e) {
        frames(30);
        c.player.position.setXY(192, 144);
        e.position.setXY(192, 128);
        e.direction.setXY(0, 1);
        // Setting state 1 makes the enemy a live tank, so its shell is treated as an enemy shell.
        e.state = 1;
        e.fire();
        frames(1);
    }

    @Test
    public void startShowsTitle() {
        assertSame(game, Display.getDisplay(app).getCurrent());
        assertEquals(0, c.state);
        assertNotNull(c.highScores);
        frames(1);
    }

    @Test
    public void play() {
        game.keyPressed(-5);
        assertEquals(1, c.state);
        assertEquals(1, c.currentLevel);
        assertEquals(3, c.lives);
        // fire up at the brick over the start
        game.keyPressed(-5);
        assertEquals(1, c.shots);
        // The shot is counted as soon as the key is pressed, but the brick at row 23, column 12
        // breaks only on the next frame.
        assertEquals(1, c.tiles[23][12]);
        frames(1);
        assertEquals(0, c.tiles[23][12]);
        // loadLevel copies every row, so breaking a brick never changes GameData.maps.
        assertEquals(1, GameData.maps[0][23][12]);
        int x = c.player.position.x;
        game.keyPressed(-4);
        frames(1);
        game.keyReleased(-4);
        frames(1);
        // -4 moves the player right by 4, the step that respawn passes to player.init.
        assertEquals(x + 4, c.player.position.x);
        // a view 10 pixels into a tile row still reaches the screen's last line, the steel row
        c.player.position.setXY(192, 278);
        frames(1);
        c.player.position.setXY(192, 288);
        frames(1);
        int[] rgb = new int[1];
        game.buffer.getRGB(rgb, 0, 1, 0, game.height - 1, 1, 1);
        assertEquals(0xB0B0B0, rgb[0] & 0xFFFFFF);
        c.step();
        EnemyTank e = c.enemies[0];
        int y = e.position.y;
        frames(2);
        // A new enemy faces down, and within two frames it has moved.
        assertNotEquals(y, e.position.y);
    }

    @Test
    public void levelComplete() {
        newGame();
        EnemyTank e = enemyAt(192, 112);
        // With one enemy left, this kill ends the level.
        c.enemiesLeft = 1;
        c.score = 600;
        shootEnemy(e);
        assertEquals(1, c.hits);
        assertEquals(1, c.killCount);
        assertEquals(0, c.enemiesLeft);
        frames(20);
        assertEquals(2, c.state);
        assertEquals(600 + GameData.levelScores[0] + 100, c.score);
        assertEquals(4, c.lives);
        // Set before the key so the test can check that case 2 of onKeyPressed keeps the upgrade
        // across loadLevel.
        c.player.setLevel(2);
        game.keyPressed(-5);
        assertEquals(1, c.state);
        assertEquals(2, c.currentLevel);
        assertEquals(2, c.player.level);
        assertEquals(10, c.enemiesLeft);
        // The new level's tiles are a fresh copy of map 2.
        assertEquals(GameData.maps[1][7][24], c.tiles[7][24]);
    }

    @Test
    public void death() {
        newGame();
        // The enemy at y 128 sits right above the player at y 144. Its first shell arrives while
        // the player is blinking (state 0), so the player survives it.
        EnemyTank e = enemyAt(192, 128);
        frames(1);
        e.state = 1;
        e.fire();
        frames(1);
        assertEquals(0, c.player.state); // blinking
        shootPlayer(e);
        assertEquals(2, c.player.state);
        frames(22);
        assertEquals(2, c.lives);
        assertEquals(0, c.player.state);
        // 384 is startPoint's y, 24 * 16, after respawn.
        assertEquals(384, c.player.position.y);
        // Losing the last life moves the game to state 4.
        c.lives = 1;
        shootPlayer(e);
        frames(22);
        assertEquals(4, c.state);
    }

    @Test
    public void upgrade() {
        newGame();
        // The next kill is the fifteenth, the one this test expects to raise the player to level
        // 1.
        c.killCount = 14;
        shootEnemy(enemyAt(192, 112));
        assertEquals(15, c.killCount);
        assertEquals(1, c.player.level);
        assertEquals(2, c.player.maxBullets);
    }

    @Test
    public void frozenEnemy() {
        newGame();
        c.lives = 1000;
        // step() lowers the count to 6, and (10 - 6) % 4 == 0, so the enemy it makes is frozen.
        c.enemiesToSpawn = 7; // the next one is the fourth
        EnemyTank e = enemyAt(192, 112);
        assertTrue(e.frozen);
        shootEnemy(e);
        assertEquals(1, c.hits);
        assertTrue(e.state < 2);
        // The hit is counted, yet the frozen enemy survives, so enemiesLeft stays at 10.
        assertEquals(10, c.enemiesLeft);
        frames(300);
        assertFalse(e.frozen);
        // a second freeze lasts as long as the first
        e.freeze();
        frames(1);
        assertTrue(e.frozen);
        frames(300);
        c.player.position.setXY(192, 144);
        shootEnemy(e);
        assertEquals(9, c.enemiesLeft);
        // frozen while it explodes, it is still destroyed
        e.freeze();
        frames(20);
        assertEquals(3, e.state);
    }

    @Test
    public void nameEntry() {
        // A score above the last entry makes the key release in state 4 open the entry screen. A
        // key press in state 4 is ignored by onKeyPressed.
        c.score = c.highScores.scores[0] + 1000;
        c.state = 4;
        game.keyPressed(-5);
        game.keyReleased(-5);
        assertSame(game.entryScreen, game.currentState);
        int[] keys = {50, 50, 51, -3, -6};
        for (int i = 0; i < keys.length; i++)
            game.keyReleased(keys[i]);
        assertEquals(" b", c.highScores.names[0].toString());
        assertEquals(c.score, c.highScores.scores[0]);
        assertEquals(7, c.state);
        assertSame(c, game.currentState);

        c.score += 1000;
        c.state = 4;
        game.keyReleased(-5);
        game.keyReleased(53);
        // This key sequence leaves the table as it was, so the top score is still the earlier
        // entry.
        game.keyReleased(-7);
        assertEquals(c.score - 1000, c.highScores.scores[0]);
        assertEquals(7, c.state);
        assertSame(c, game.currentState);
    }

    @Test
    public void tableLasts() throws Exception {
        // One more than the top score, so the new entry must come first after the reload.
        int score = c.highScores.scores[0] + 1;
        c.highScores.addScore(" last", score);
        start();
        assertEquals(" last", c.highScores.names[0].toString());
        assertEquals(score, c.highScores.scores[0]);
    }

    @Test
    public void pauseAndResume() throws Exception {
        game.showNotify();
        assertNotNull(game.timer);
        game.hideNotify();
        assertNull(game.timer);
        app.pauseApp();
        app.startApp();
        assertSame(game, app.game);
        assertSame(game, Display.getDisplay(app).getCurrent());
    }

    @Test
    public void checkMoveCodes() {
        newGame();
        Point p = c.player.position;
        Point[] ways = {new Point(0, -1), new Point(0, 1), new Point(-1, 0), new Point(1, 0)};
        // (192, 384) is column 12, row 24.
        p.setXY(192, 384); // the start: brick above and left, steel below
        assertEquals(1, c.checkMove(p, ways[0], 4));
        assertEquals(2, c.checkMove(p, ways[1], 4));
        assertEquals(3, c.checkMove(p, ways[2], 4));
        assertEquals(0, c.checkMove(p, ways[3], 4));
        p.setXY(192, 144);
        EnemyTank e = enemyAt(0, 0);
        for (int i = 0; i < 4; i++) {
            // The enemy is put one tile from the player on side i.
            e.position.setXY(192 + ways[i].x * 16, 144 + ways[i].y * 16);
            assertEquals(i + 5, c.checkMove(p, ways[i], 4));
            // i ^ 1 swaps up with down and left with right, so the enemy looking back at the
            // player gets the tank code 5 to 8 for that side.
            assertEquals((i ^ 1) + 5, c.checkMove(e.position, ways[i ^ 1], 4));
        }
        e.state = 3;
        // overlaps skips tanks whose state is 2 or more, so the enemy in state 3 no longer blocks
        // the move.
        assertEquals(0, c.checkMove(p, ways[3], 4));
    }

    @Test
    public void checkHitTiles() {
        newGame();
        Point up = new Point(0, -1);
        // Moving 10 up lands on y 370, which is row 23, column 12: the brick breaks and becomes 0.
        assertEquals(1, c.checkHit(new Point(198, 380), up, 10, false));
        assertEquals(0, c.tiles[23][12]);
        // y 10 falls in row 0, column 6. That tile stays 2 because steel never breaks.
        assertEquals(1, c.checkHit(new Point(100, 20), up, 10, false));
        assertEquals(2, c.tiles[0][6]);
        // x -6 lies left of the map.
        assertEquals(1, c.checkHit(new Point(0, 100), new Point(-1, 0), 6, false));
        // Row 9 is open ground, and a player shell tests only enemies, so nothing is hit.
        assertEquals(0, c.checkHit(new Point(198, 160), up, 10, false));
    }

    @Test
    public void highScoreOrder() throws Exception {
        HighScoreStore s = new HighScoreStore();
        s.addScore("a", 50);
        s.addScore("b", 80);
        s.addScore("c", 50);
        s.addScore("d", 10);
        s.addScore("e", 5);
        s.addScore("f", 5);
        String order = "";
        for (int i = 0; i < 5; i++)
            order += s.names[i];
        // Of two equal scores the earlier one stays first. With five places, the later of the two
        // 5-point entries falls off the table.
        assertEquals("bacde", order);

        RecordStore.deleteRecordStore("DRTANK");
        RecordStore rs = RecordStore.openRecordStore("DRTANK", true);
        rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
        rs.closeRecordStore();
        // After loading the 3-byte record, the top entry reads score 0 with an empty name.
        s.load();
        assertEquals(0, s.scores[0]);
        assertEquals("", s.names[0].toString());
    }
}
