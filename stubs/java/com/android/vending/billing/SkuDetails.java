// Stand-in for Play billing's store listing of an item: only its price.
package com.android.vending.billing;

public class SkuDetails
{
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
