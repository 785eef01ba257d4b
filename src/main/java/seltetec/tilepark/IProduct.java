/*
 * Plain holder for one catalog entry parsed by GameActivity; index is its 1-based position in the
 * products file.
 */
package seltetec.tilepark;

public class IProduct {
    IProduct(int _index, String _sku, String _title, boolean _consumable, String _type, double _price) {
        index = _index;
        sku = _sku;
        title = _title;
        consumable = _consumable;
        type = _type;   //inapp etc.
        price = _price;
    }
    
    public int index;
    public String sku;
    public String title;
    public boolean consumable;
    public String type;
    public double price;
}
