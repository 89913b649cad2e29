/*
 * Stand-in for the exception of the android-vcard library: util.VCardWriter throws it when a card
 * can't be written as a vCard.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
