/*
 * Converts between numbers and fixed-width upper-case hex strings: two digits for a byte, eight
 * for an int and sixteen for a long. Each toX method returns 0 for null, a wrong length or any
 * non-hex character, and that cannot be told apart from a real zero. Each fromX method writes the
 * full width with leading zeros, so fromX followed by toX gives back the original value. Serial
 * relies on these widths to slice its codes.
 */
package uz.netex.License.modal;

public class Hex {
    private static final char[] HEX = { '0',   '1',   '2',   '3',   '4',
            '5',   '6',   '7',   '8',   '9',
            'A',   'B',   'C',   'D',   'E',   'F' };

    public static long toLong(String hexadecimal) {
        if (hexadecimal == null) {
            return (0);
        }

        // Upper-casing lets lower-case digits parse as well.
        char[] chars = hexadecimal.toUpperCase().toCharArray();

        if (chars.length != 16) {
            return (0);
        }

        long value = 0;
        byte b     = (byte) 0;

        for (int i = 0; i < 16; i++) {
            char c = chars[i];

            if ((c >= '0') && (c <= '9')) {
                // Each digit shifts the value left by four bits, so "000000000000001F" builds 1
                // and then 31.
                value = (value << 4) | (0xFF & (byte) (c - '0'));
            } else if ((c >= 'A') && (c <= 'F')) {
                value = (value << 4) | (0xFF & (byte) (c - 'A' + 10));
            } else {
                return (0);
            }
        }

        return (value);
    }

    public static String fromLong(long value) {
        char[] hexs = new char[16];

        for (int i = 0; i < 16; i++) {
            int c = (int) (value & 0x0F);

            // Digits are filled from the right, taking the low nibble each time. The loop always
            // runs sixteen times, so a negative value prints as its two's complement; for example,
            // -1 gives sixteen F.
            hexs[16 - i - 1] = HEX[c];
            value            >>= 4;
        }

        return new String(hexs);
    }

    public static byte toByte(String hexadecimal) {
        if (hexadecimal == null) {
            return (0);
        }

        char[] chars = hexadecimal.toUpperCase().toCharArray();

        if (chars.length != 2) {
            return (0);
        }

        byte value = 0;
        byte b     = (byte) 0;

        for (int i = 0; i < 2; i++) {
            char c = chars[i];

            if ((c >= '0') && (c <= '9')) {
                // The cast back to byte keeps the low eight bits, so "FF" builds 255 and returns
                // -1, which matches fromByte(-1).
                value = (byte) ((value << 4) | (0xFF & (byte) (c - '0')));
            } else if ((c >= 'A') && (c <= 'F')) {
                value = (byte) ((value << 4) | (0xFF & (byte) (c - 'A' + 10)));
            } else {
                return (0);
            }
        }

        return (value);
    }

    public static String fromByte(byte value) {
        char[] hexs = new char[2];

        for (int i = 0; i < 2; i++) {
            // Shifting a negative byte fills it with ones, but only two nibbles are read, so the
            // output is still the two low hex digits.
            int c = (int) (value & 0x0F);

            hexs[2 - i - 1] = HEX[c];
            value           >>= 4;
        }

        return new String(hexs);
    }

    public static int toInt(String hexadecimal) {
        if (hexadecimal == null) {
            return (0);
        }

        char[] chars = hexadecimal.toUpperCase().toCharArray();

        if (chars.length != 8) {
            return (0);
        }

        int  value = 0;
        byte b     = (byte) 0;

        for (int i = 0; i < 8; i++) {
            char c = chars[i];

            if ((c >= '0') && (c <= '9')) {
                // Eight digits fill all 32 bits, so "FFFFFFFF" wraps to -1.
                value = ((value << 4) | (0xFF & (byte) (c - '0')));
            } else if ((c >= 'A') && (c <= 'F')) {
                value = ((value << 4) | (0xFF & (byte) (c - 'A' + 10)));
            } else {
                return (0);
            }
        }

        return (value);
    }

    public static String fromInt(int value) {
        char[] hexs = new char[8];

        for (int i = 0; i < 8; i++) {
            int c = (int) (value & 0x0F);

            hexs[8 - i - 1] = HEX[c];
            value           >>= 4;
        }

        return new String(hexs);
    }
}
