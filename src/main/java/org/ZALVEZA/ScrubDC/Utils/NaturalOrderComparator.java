package org.ZALVEZA.ScrubDC.Utils;

import java.util.Comparator;

/**
 * Compares runs of digits by numeric value, so "user2" sorts before "user10"; everything else
 * compares by character.
 */
public class NaturalOrderComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitRunEnd(a, i);
                int endB = digitRunEnd(b, j);
                // Compare without leading zeros: a longer number is bigger, equal lengths compare
                // lexically, so any length of run works without overflow.
                String numA = stripZeros(a.substring(i, endA));
                String numB = stripZeros(b.substring(j, endB));
                if (numA.length() != numB.length()) {
                    return numA.length() - numB.length();
                }
                int result = numA.compareTo(numB);
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }

    private static int digitRunEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private static String stripZeros(String digits) {
        int k = 0;
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
