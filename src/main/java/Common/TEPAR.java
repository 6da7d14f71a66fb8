/*
 * Plain holder of a canvas size and its ordered list of layers.
 */
package Common;

import java.util.ArrayList;

public class TEPAR {
    public int width;
    public int height;
    public ArrayList<TEPLayer> layer = new ArrayList<>();
}
