/*
 * Counts the ASCII digits 0-9 in a string.
 */
package com.lorlefen.andrd.bizcard.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitCounter {

    private static final Pattern digitPattern = Pattern.compile("\\d+");
    private static final Pattern letterPattern = Pattern.compile("\\p{L}+");

    public static int countDigits(String input) {
        int totalChars = 0;
        Matcher matcher = digitPattern.matcher(input);

        boolean result;
        // Adds up the length of each run of digits found. For example, "ab12c345" has the runs
        // "12" and "345", giving 2 + 3 = 5.
        do {
            result = matcher.find();
            if (result) {
                totalChars += matcher.group().length();
            }
        } while (result);

        return totalChars;
    }

}
