/*
 * Public-field record for one shop entry, as parsed by ShopItemFactory.
 */
package com.dradebex;

public class ShopItem {
    public int id;
    public String title;
    public String code;
    public float price;
    public int bonus;
    public int quantity;
    public String iconName;

    public ShopItem() {
    }
}
