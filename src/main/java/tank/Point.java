/*
 * Mutable integer 2D point used for positions, directions and rectangle corners; its arithmetic
 * changes the point in place instead of returning a new one, and clamp limits each coordinate
 * separately to a Bounds' min/max range.
 */
package tank;

public class Point {
    int x;
    int y;

    Point() {
        x = 0;
        y = 0;
    }

    Point(int ax, int ay) {
        x = ax;
        y = ay;
    }

    Point(Point a) {
        x = a.x;
        y = a.y;
    }

    void add(Point a) {
        x += a.x;
        y += a.y;
    }

    void addScaled(Point a, int s) {
        x += a.x * s;
        y += a.y * s;
    }

    void set(Point a) {
        x = a.x;
        y = a.y;
    }

    void setXY(int ax, int ay) {
        x = ax;
        y = ay;
    }

    void subtract(Point a) {
        x -= a.x;
        y -= a.y;
    }

    void clamp(Bounds bounds) {
        x = x < bounds.min.x ? bounds.min.x : x > bounds.max.x ? bounds.max.x : x;
        y = y < bounds.min.y ? bounds.min.y : y > bounds.max.y ? bounds.max.y : y;
    }
}
