/*
 * Immutable record of one sale item, holding its name, whole-number price, discount text and image
 * link, all fixed at construction.
 */
package gg.fenveza.ui;

public class SaleItem {

    private final String itemName;
    private final int price;
    private final String discount;
    private final String imageLink;

    /**
     * Package-private constructor, so only classes in gg.fenveza.ui can create items.
     */
    SaleItem(
        String itemName,
        int price,
        String discount,
        String imageLink) {

        this.itemName = itemName;
        this.price = price;
        this.discount = discount;
        this.imageLink = imageLink;
    }

    public String getItemName() {
        return itemName;
    }

    public int getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getImageLink() {
        return imageLink;
    }
}
