/*
 * Holds a rectangle as corner points min and max, which Point.clamp reads as lower and upper
 * limits; the constructors build new points, while the setters overwrite the existing ones in
 * place.
 */
package tank;

class Bounds {
    Point min;
    Point max;

    Bounds() {
        min = new Point(0,0);
        max = new Point(0,0);
    }

    Bounds(Point a, Point b) {
        min = new Point(a);
        max = new Point(b);
    }

    Bounds(int ax, int ay, int bx, int by) {
        min = new Point(ax, ay);
        max = new Point(bx, by);
    }

    void set(Bounds bounds) {
        min.set(bounds.min);
        max.set(bounds.max);
    }

    void setPoints(Point a, Point b) {
        min.set(a);
        max.set(b);
    }

    void setCoords(int ax, int ay, int bx, int by) {
        min.setXY(ax, ay);
        max.setXY(bx, by);
    }
}
