// Stand-in for the vipos in-app billing inventory: always empty, it holds no purchases and no
// SKU details.
package com.vipos.viposlib.billing;

public class Inventory {

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
