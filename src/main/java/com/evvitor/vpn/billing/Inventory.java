package com.evvitor.vpn.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<String,SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<>();

    /**
     * The constructor is package-private, so instances are created and filled only inside this
     * package.
     */
    Inventory() { }

    /**
     * Returns the purchase for an in-app product.
     * @param sku The sku of the item.
     * @return The purchase for the requested product, or null if there is none.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

	void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }

    /**
     * Returns the SKUs of purchases whose item type equals itemType, or an empty list if none
     * match. Every purchase needs a non-null item type.
     */
    List<String> getPurchasedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }
}
