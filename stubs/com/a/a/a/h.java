/* Stand-in for the billing helper's purchase (see d). */
package com.a.a.a;

public class h {
    private final String sku;
    private final String developerPayload;

    public h(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    /** The purchased item. */
    public String a() {
        return sku;
    }

    /** The developer payload given to the purchase flow. */
    public String b() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
