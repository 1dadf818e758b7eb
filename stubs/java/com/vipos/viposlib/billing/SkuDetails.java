// Stand-in for the vipos in-app billing product details. The empty inventory of the billing
// stand-in holds none, so no instance is ever made; the type exists for the callers' signatures.
package com.vipos.viposlib.billing;

public class SkuDetails {

    private SkuDetails() {
    }

    public String getPrice() {
        return "";
    }
}
