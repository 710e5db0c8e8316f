/*
 * Provides random reference strings for new components and a deep equality test for state bundles.
 */
package com.ixritec.textart;

import android.os.Bundle;

import java.util.Objects;
import java.util.Random;

/**
 * Small helpers shared by the editor and its undo history.
 */
public class commonFuncs {
    /**
     * 62 letters and digits, so each character has 62 choices and a 10-character reference has
     * 62^10 possible values.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared generator with no fixed seed, so references differ between runs.
     */
    private static final Random RANDOM = new Random();

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int ii = 0; ii < length; ii++) {
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }

    /**
     * True when both hold the same keys with equal values, nested bundles compared the same way.
     */
    public static boolean equalBundles(Bundle one, Bundle two) {
        if (one == null || two == null) {
            // Two nulls are equal; a null and a bundle are not.
            return one == two;
        }
        // Differing key sets end the test before any value is compared.
        if (!one.keySet().equals(two.keySet())) {
            return false;
        }
        for (String key : one.keySet()) {
            Object first = one.get(key);
            Object second = two.get(key);
            // Nested bundles are compared recursively, because Bundle does not compare contents in
            // equals.
            if (first instanceof Bundle && second instanceof Bundle) {
                if (!equalBundles((Bundle) first, (Bundle) second)) {
                    return false;
                }
            } else if (!Objects.deepEquals(first, second)) {
                return false;
            }
        }
        return true;
    }
}
