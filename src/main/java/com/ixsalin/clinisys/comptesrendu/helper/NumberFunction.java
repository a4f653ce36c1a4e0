package com.ixsalin.clinisys.comptesrendu.helper;

public class NumberFunction {

    /**
     * Pads to two digits: 5 gives "05", 12 gives "12".
     */
    public static String integerTo2Digit(int number) {
        return String.format(java.util.Locale.ROOT, "%02d", number);
    }
}
