/*
 * Plain holder of one layer: its type, stacking index, position, size, file and prompt.
 */
package Common;

public class TEPLayer {
    public String type;
    public int zindex;
    public int startx;
    public int starty;
    public int width;
    public int height;
    public String filename;
    public String prompt;
}
