/*
 * Plain holder of a product's name, icon, codes, folder, and its landscape and portrait layouts.
 */
package Common;

public class TEProduct {
    public String name;
    public String icon;
    public String plucode;
    public String productid;
    public String productfolder;
    public TEPAR landscape;
    public TEPAR portrait;
}
