/*
 * Plain holder of one print order; generatePrintXML writes it out, leaving out null fields.
 */
package Common;

public class TEPrint {
    public TEProduct product;
    public int quantity;
    public String imagepath;
    public String printid;
    public String text;
    public String textlayerzindex;
}
