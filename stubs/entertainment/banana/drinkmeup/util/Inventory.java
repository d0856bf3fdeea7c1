// Stand-in for the billing helper's Inventory: the purchases the store reported, by SKU.
package entertainment.banana.drinkmeup.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
