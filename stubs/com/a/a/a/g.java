/* Stand-in for the billing helper's result (see d). */
package com.a.a.a;

public class g {
    private final int response;
    private final String message;

    public g(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Whether the operation failed. */
    public boolean c() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
