package tank;

public class MapRenderer {

    private GameScreen canvas; // reference to main canvas

    short tileWidth, tileHeight; // size of main game tile

    short mapCols, mapRows; // size of current map

    int viewCols, viewRows; // size of current view in tiles

    short[][] tiles;
    ImageHolder graphics;

    Bounds viewport;
    Point origin;

    // Map renderer
    public MapRenderer(GameScreen canvas, short w, short h) {
        this.canvas = canvas;
        this.tileWidth = w;
        this.tileHeight = h;
        // One extra column and row cover the partly visible tile when the view is not aligned to
        // tiles. A screen height that is not a whole number of tiles counts its last part tile.
        this.viewCols = (canvas.getWidth() / w) + 1;
        this.viewRows = ((canvas.getHeight() + h - 1) / h) + 1;
        this.viewport = new Bounds();
        this.origin = new Point();
    }

    // Set map
    void setMap(short c, short r, short[][] t, ImageHolder d) {
        this.mapCols = c;
        this.mapRows = r;
        this.tiles = t;
        this.graphics = d;
        // The bounds are the largest top-left view origin that keeps the screen inside the map.
        // Maps smaller than the screen give negative limits.
        this.viewport.setCoords(0, 0, c * tileWidth - canvas.getWidth() - 1,
                r * tileHeight - canvas.getHeight() - 1);
    }

    // Draw map on screen
    Point draw(Point center) {
        origin.set(center);
        origin.clamp(viewport);
        int dRow = origin.y / tileHeight;
        int dCol = origin.x / tileWidth;
        // dx and dy are zero or negative, the offset of the first tile from the screen edge.
        int dx = dCol * tileWidth - origin.x;
        int dy = dRow * tileHeight - origin.y;
        int x, y;
        for (y = dRow; y < dRow + viewRows && y < mapRows; y++) {
            x = dx;
            // With the +1 extra column, the map must hold one tile past the clamped view, or
            // tiles[y][k] throws; rows past the map's last are not drawn.
            for (int k = dCol; k < dCol + viewCols; k++) {
                // A tile value encodes its sheet cell as row*10+column, e.g. 23 is row 2, column
                // 3, so a row holds at most 10 tiles.
                canvas.drawSprite(x, dy,
                        tileWidth, tileHeight,
                       (tiles[y][k] - (tiles[y][k] / 10) * 10) * tileWidth,
                       (tiles[y][k] / 10) * tileHeight,
                       graphics);
                x += tileWidth;
            }
            dy += tileHeight;
        }
        return origin;
    }

}
