/* Stand-in for the billing helper's inventory listener (see d); nothing queries an inventory. */
package com.a.a.a;

public interface f {
}
