/*
 * Parses a record id|title|code|price|bonus|iconName into a ShopItem and returns null unless there
 * are exactly six fields. The split limit of -1 keeps trailing empty fields, so an empty iconName
 * still counts.
 */
package com.dradebex;

public class ShopItemFactory {
  public static ShopItem parse(String str) {
    ShopItem shopItem = null;
    String seperator = "\\|";
    String[] strSplit = str.split(seperator, -1);
    if (strSplit.length == 6) {
      shopItem = new ShopItem();
      shopItem.id = Integer.parseInt(strSplit[0]);
      shopItem.title = strSplit[1];
      shopItem.code = strSplit[2];
      shopItem.price = Float.parseFloat(strSplit[3]);
      shopItem.bonus = Integer.parseInt(strSplit[4]);
      shopItem.iconName = strSplit[5];
    }
    return shopItem;
  }
}
