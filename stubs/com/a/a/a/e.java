/* Stand-in for the billing helper's purchase-finished listener (see d). */
package com.a.a.a;

public interface e {
    /** A purchase flow ended with the result and, on success, the purchase. */
    void a(g result, h purchase);
}
