/*
 * Stand-in for the exception of a vCard library, under its obfuscated name: util.VCardWriter
 * throws it when a card can't be written as a vCard.
 */
package a.a.b.a.a;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
