/*
 * Loads product definitions from teplate.xml files in the product folders and saves print XML to
 * the prints folder. getProducts and searchProductData find folders through CFile.loadProducts,
 * then getProductData parses each file with CXml into a TEProduct holding landscape and portrait
 * layouts and their layers.
 */
package Common;

import Bamboo.Config;

import javax.swing.DefaultListModel;

public class CProducts {
    /**
     * Products whose file has no name element are left out of the list.
     */
    public static DefaultListModel<TEProduct> getProducts(){
        DefaultListModel productPaths = CFile.loadProducts(Config.DEFAULT_PRODUCTS_FOLDER);
        DefaultListModel<TEProduct> productList = new DefaultListModel<>();
        for(int i = 0; i < productPaths.size(); i++){
            TEProduct tp = getProductData(productPaths.get(i).toString() + "/teplate.xml");
            if(tp != null){
                productList.addElement(tp);
            }
        }
        return productList;
    }
    
    /**
     * Returns null when no name is found; the name is the only field required before the product
     * object is created.
     */
    public static TEProduct getProductData(String filepath){
        String fileContents = CFile.getFileContents(filepath);
        String productName = CXml.parseXMLString(fileContents, "name", 0);
        TEProduct tp = null;
        if(productName != null){
            CLog.passiveLog("Found name: " + productName);
            tp = new TEProduct();
            tp.name = productName;
            tp.icon = CXml.parseXMLString(fileContents, "icon", 0);
            tp.plucode = CXml.parseXMLString(fileContents, "plucode", 0);
            tp.productid = CXml.parseXMLString(fileContents, "productid", 0);
            
            // Landscape and portrait are parsed the same way; a missing section leaves that field
            // unset, while a non-numeric width or height throws NumberFormatException, which is
            // not caught here.
            String landscapedata = CXml.parseXMLNode(fileContents, "landscape", 0);
            if(landscapedata != null){
                TEPAR landscape = new TEPAR();
                landscape.width = Integer.parseInt(CXml.parseXMLString(landscapedata, "width", 0));
                landscape.height = Integer.parseInt(CXml.parseXMLString(landscapedata, "height", 0));
                int layerlevel = 0;
                String layer = CXml.parseXMLNode(landscapedata, "layer", layerlevel);
                // Layers are read by index from 0 until a lookup returns null or text of one
                // character or less.
                while(layer != null && layer.length() > 1){
                    TEPLayer teplayer = TEPLayerFromXML(layer, landscapedata, layerlevel);
                    landscape.layer.add(teplayer);
    
                    layerlevel++;
                    // At most 100 layers, indices 0 to 99, are read per layout.
                    if(layerlevel > 99){
                        break;
                    }
                    layer = CXml.parseXMLNode(landscapedata, "layer", layerlevel);
                }
                tp.landscape = landscape;
            }

            String portraitdata = CXml.parseXMLNode(fileContents, "portrait", 0);
            if(portraitdata != null){
                TEPAR portrait = new TEPAR();
                portrait.width = Integer.parseInt(CXml.parseXMLString(portraitdata, "width", 0));
                portrait.height = Integer.parseInt(CXml.parseXMLString(portraitdata, "height", 0));
                int layerlevel = 0;
                String layer = CXml.parseXMLNode(portraitdata, "layer", layerlevel);
                while(layer != null && layer.length() > 1){
                    TEPLayer teplayer = TEPLayerFromXML(layer, portraitdata, layerlevel);
                    portrait.layer.add(teplayer);
    
                    layerlevel++;
                    if(layerlevel > 99){
                        break;
                    }
                    layer = CXml.parseXMLNode(portraitdata, "layer", layerlevel);
                }
                tp.portrait = portrait;
            }
            
            // The folder holding the file becomes productfolder: ".../products/mug/teplate.xml"
            // gives "mug"; paths must use "/" for this to work.
            String[] split = filepath.split("/");
            if(split.length > 1){
                tp.productfolder = split[split.length - 2];
            }
        } else {
            CLog.log("No Name Found.  XML: " + fileContents);
        }
        return tp;
    }
    
    //Save the print's XML to the prints folder
    public static boolean savePrintFile(TEPrint print){
        String filename = print.printid + ".xml";
        String xmlcontent = CXml.generatePrintXML(print);
        String saveFolderPref = CPrefs.getStringPref(Config.PREF_PRINTSFOLDER); 
        // The save folder comes from the preference unless it equals the not-set marker, then from
        // the default.
        String saveFolder = saveFolderPref.equalsIgnoreCase(Config.PREF_NOTSET) ? Config.DEFAULT_PRINTS_FOLDER : saveFolderPref;
        CXml.saveDataFile(saveFolder + "/" + filename, xmlcontent);
        return false;
    }
    
    public static TEProduct searchProductData(String productid){
        DefaultListModel productPaths = CFile.loadProducts(Config.DEFAULT_PRODUCTS_FOLDER);
        TEProduct tp = null;
        for(int i = 0; i < productPaths.size(); i++){
            // Matching is by suffix of the folder path and the loop does not stop, so the last
            // match wins, and id "12" also matches a folder ending in "112".
            if(productPaths.get(i).toString().endsWith(productid)){
                tp = getProductData(productPaths.get(i).toString() + "/teplate.xml");
            }
        }
        return tp;
    }
    
    /**
     * type and zindex come from attributes of the layerlevel-th layer element in the enclosing
     * layout, while the position, size, filename and prompt come from child elements of the layer
     * text itself.
     */
    private static TEPLayer TEPLayerFromXML(String layer, String layerdata, int layerlevel){
        TEPLayer teplayer = new TEPLayer();
        teplayer.type = CXml.getXMLFieldAttribute(layerdata, "layer", layerlevel, "type");
        teplayer.zindex = Integer.parseInt(CXml.getXMLFieldAttribute(layerdata, "layer", layerlevel, "zindex"));
        teplayer.startx = Integer.parseInt(CXml.parseXMLString(layer, "startx", 0));
        teplayer.starty = Integer.parseInt(CXml.parseXMLString(layer, "starty", 0));
        teplayer.width = Integer.parseInt(CXml.parseXMLString(layer, "width", 0));
        teplayer.height = Integer.parseInt(CXml.parseXMLString(layer, "height", 0));
        teplayer.filename = CXml.parseXMLString(layer, "filename", 0);
        teplayer.prompt = CXml.parseXMLString(layer, "prompt", 0);
        return teplayer;
    }
}
