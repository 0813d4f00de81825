/*
 * Pairs each hash algorithm with a short code string and turns codes back into constants.
 */
package com.qualalia.android.pinlock.enums;

public enum Algorithm {
    SHA1("1"),
    SHA256("2");
    private String mValue;

    Algorithm(String mValue) {
        this.mValue = mValue;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Unknown or null text falls back to SHA1; for example, "3" gives SHA1.
     */
    public static Algorithm getFromText(String text) {
        for (Algorithm algorithm : Algorithm.values()) {
            if (algorithm.mValue.equals(text)) {
                return algorithm;
            }
        }
        return SHA1;
    }
}
