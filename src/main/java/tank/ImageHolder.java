/*
 * Holds one MIDP image loaded from a resource name; the image is null until load succeeds and
 * again after unload.
 */
package tank;

class ImageHolder {
    public javax.microedition.lcdui.Image image = null;
    ImageHolder() {}
    
    ImageHolder(String name) {
        load(name);
    }
    
    /**
     * Returns 0 on success and -1 on IOException; a failed load leaves the earlier image in place.
     */
    public int load(String name) {
        try {
            image = javax.microedition.lcdui.Image.createImage(name);
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
    }
    
    public void unload() {
        image = null;
    }
    
    public int getWidth() {
        return image.getWidth();
    }
    
    public int getHeight() {
        return image.getHeight();
    }
}
