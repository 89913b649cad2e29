/*
 * Reports a parse outcome: either an error or a contact list.
 */
package com.lorlefen.andrd.bizcard.imgview;

import java.util.List;

public interface ParseCallback {

    void onParseError();

    void openContactAdder(List contacts);
}
