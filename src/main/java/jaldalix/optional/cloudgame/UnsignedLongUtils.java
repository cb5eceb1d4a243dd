/*
 * Treats 64-bit longs as unsigned values: combines two CRC-64 values through bit matrices over
 * GF(2), formats and parses unsigned numbers in a given radix, and divides and compares unsigned.
 * combineCrc64 builds an operator for one zero bit and squares it repeatedly with buildRowTable
 * and xorSelectedRows. parseUnsigned relies on per-radix limits that ParseLimits computes once in
 * its static initializer with divideUnsigned and remainderUnsigned. Most methods first consult
 * PatchProxy.proxy and return its result when that is non-null.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.math.BigInteger;

public class UnsignedLongUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final int BITS = 64;
    /**
     * All 64 bits set, the unsigned maximum 2^64-1, used as the dividend when ParseLimits builds
     * its tables.
     */
    private static final long ALL_ONES = -1L;

    /**
     * Multiplies a bit matrix by a vector over GF(2): each set bit i of n selects rows[i] and the
     * selected rows are XORed, so n = 0b101 gives rows[0] ^ rows[2]. The unsigned shift empties n
     * after at most 64 steps even when n is negative.
     */
    private static long xorSelectedRows(long[] rows, long n) {
        long result = 0;
        int row = 0;
        while (n != 0) {
            if ((n & 1) == 1) {
                result ^= rows[row];
            }
            n >>>= 1;
            row++;
        }
        return result;
    }

    /**
     * Fills rows with the square of matrix x, row i being x applied to x[i]; rows and x must be
     * different arrays, since x is read while rows is written.
     */
    private static void buildRowTable(long[] rows, long[] x) {
        if (PatchProxy.proxy(new Object[]{rows, x}, null, changeQuickRedirect, true, "c82db4990323f55308b007ad0f0ab763") != null) {
            return;
        }
        for (int i = 0; i < BITS; i++) {
            rows[i] = xorSelectedRows(x, x[i]);
        }
    }

    /**
     * p == 0 gives a new LongValue holding x's value and ignores y, as the long form does.
     */
    public static LongValue combineCrc64(LongValue x, LongValue y, long p) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{x, y, new Long(p)}, null, changeQuickRedirect, true, "27926a1a07c89b53932ff0009f75072f");
        if (proxy != null) {
            return (LongValue) proxy.result;
        }
        // x is dereferenced on both branches but y only when p is non-zero, so a null y passes
        // only with p == 0.
        return p == 0 ? new LongValue(x.getValue()) : new LongValue(combineCrc64(x.getValue(), y.getValue(), p));
    }

    /**
     * Advances x over p zero bytes by applying the matrix powers picked by p's set bits, then XORs
     * in y; with x and y the CRC-64 values of two blocks and p the second block's byte length,
     * this yields the value for the joined blocks. p is read unsigned through >>>, so a negative p
     * walks all 64 bits.
     */
    public static long combineCrc64(long x, long y, long p) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(x), new Long(y), new Long(p)}, null, changeQuickRedirect, true, "450a46e6803b30356430d3e5372ef8fd");
        if (proxy != null) {
            return (long) proxy.result;
        }
        if (p == 0) {
            return x;
        }
        long[] even = new long[BITS];
        long[] odd = new long[BITS];
        // reflected CRC-64 polynomial
        odd[0] = -3932672073523589310L;
        long bit = 1;
        // Rows 1..63 move each bit down one place, so odd is the operator for one zero bit.
        for (int i = 1; i < BITS; i++, bit <<= 1) {
            odd[i] = bit;
        }

        // These two squarings leave even as the two-bit and odd as the four-bit operator, so the
        // first squaring inside the loop gives the one-byte operator.
        buildRowTable(even, odd);
        buildRowTable(odd, even);
        // Each pass squares again, so bit k of p applies 2^k zero bytes. even and odd swap roles
        // because squaring cannot work in place.
        do {
            buildRowTable(even, odd);
            if ((p & 1) == 1) {
                x = xorSelectedRows(even, x);
            }
            p >>>= 1;
            if (p != 0) {
                buildRowTable(odd, even);
                if ((p & 1) == 1) {
                    x = xorSelectedRows(odd, x);
                }
                p >>>= 1;
            }
        } while (p != 0);

        return x ^ y;
    }

    public static String toDecimalString(long val) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(val)}, null, changeQuickRedirect, true, "91e031d50e4769836fd61ffd31bb52d4");
        if (proxy != null) {
            return (String) proxy.result;
        }
        return toRadixString(val, 10);
    }

    public static long parseDecimal(String val) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{val}, null, changeQuickRedirect, true, "49cf803425dfd49e0c106034e3f9f849");
        if (proxy != null) {
            return (long) proxy.result;
        }
        return parseUnsigned(val, 10);
    }

    static String toRadixString(long val, int radix) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(val), new Integer(radix)}, null, changeQuickRedirect, true, "fe9325607e24865bd34720e0f5a34188");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // Non-negative values go through Long.toString; negative ones stand for 2^63..2^64-1 and
        // take the unsigned paths. The 64-char buffer fits the longest result, base 2.
        if (val == 0) {
            return "0";
        } else if (val > 0) {
            return Long.toString(val, radix);
        } else {
            char[] buf = new char[64];
            int charPos = 64;
            int digitMask = radix - 1;
            // Power-of-two radix: each digit is the low bits under the mask and the value shifts
            // down unsigned; radix 16 uses mask 15 and shift 4, so -1 prints as sixteen f digits.
            if ((radix & digitMask) == 0) {
                int shift = Integer.numberOfTrailingZeros(radix);
                do {
                    buf[--charPos] = Character.forDigit(((int) val) & digitMask, radix);
                    val >>>= shift;
                } while (val != 0);
            } else {
                // Other radixes split off the last digit by one unsigned division, after which q
                // fits a positive long and the signed loop finishes. For an even radix, halving
                // both sides keeps the floor quotient exact. For -1 in radix 10, q =
                // 1844674407370955161 and r = 5, giving 18446744073709551615.
                long q;
                if ((radix & 1) == 0) {
                    q = (val >>> 1) / (radix >>> 1);
                } else {
                    q = divideUnsigned(val, radix);
                }
                long r = val - q * radix;
                buf[--charPos] = Character.forDigit((int) r, radix);
                val = q;
                while (val > 0) {
                    buf[--charPos] = Character.forDigit((int) (val % radix), radix);
                    val /= radix;
                }
            }
            return new String(buf, charPos, (64 - charPos));
        }
    }

    static long parseUnsigned(String val, int radix) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{val, new Integer(radix)}, null, changeQuickRedirect, true, "8a9c973fbfe9c6d6fe5416195fd63f43");
        if (proxy != null) {
            return (long) proxy.result;
        }
        // An empty string parses to 0. Signs are rejected: '+' or '-' has no digit value and
        // throws.
        if (StringUtils.isEmpty(val)) {
            return 0;
        }
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new ClientException("illegal radix: " + radix, null);
        }

        long result = 0;
        // The overflow check runs only from index maxDigits onward, because shorter strings always
        // fit. In radix 10 maxDigits is 19: for 18446744073709551616 the twentieth digit meets
        // result 1844674407370955161, equal to the limit, and 6 exceeds the remainder 5, so it
        // throws; ending in 5 passes.
        int max = ParseLimits.maxDigits[radix] - 1;
        for (int i = 0; i < val.length(); i++) {
            int digit = Character.digit(val.charAt(i), radix);
            if (digit == -1) {
                throw new ClientException("not found digit in unsigned long: " + val, null);
            }
            if (i > max && ParseLimits.overflows(result, digit, radix)) {
                throw new ClientException("too large for unsigned long: " + val, null);
            }
            result = result * radix + digit;
        }
        return result;
    }

    /**
     * A negative divisor is at least 2^63 unsigned, so the quotient is 0 or 1. A negative dividend
     * is halved, divided and doubled, which can fall one short, then corrected from the remainder:
     * -1 by 10 gives 1844674407370955160 with remainder 15, so 1844674407370955161. A zero divisor
     * throws ArithmeticException.
     */
    private static long divideUnsigned(long dividend, long divisor) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(dividend), new Long(divisor)}, null, changeQuickRedirect, true, "7ccd4d9b565c656e88ac801f50871df8");
        if (proxy != null) {
            return (long) proxy.result;
        }
        if (divisor < 0) {
            return (compare(dividend, divisor)) >= 0 ? 1 : 0;
        } else {
            if (dividend >= 0) {
                return dividend / divisor;
            } else {
                long quotient = ((dividend >>> 1) / divisor) << 1;
                long rem = dividend - quotient * divisor;
                return quotient + (compare(rem, divisor) >= 0 ? 1 : 0);
            }
        }
    }

    private static int compare(long x, long y) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(x), new Long(y)}, null, changeQuickRedirect, true, "0248fa2a96ac36ca9fe9592d40e4e192");
        if (proxy != null) {
            return (int) proxy.result;
        }
        // Flipping the sign bit maps unsigned order onto signed order: -1, the unsigned maximum,
        // becomes Long.MAX_VALUE and 0 becomes Long.MIN_VALUE.
        return Long.compare(flipSignBit(x), flipSignBit(y));
    }

    private static long flipSignBit(long x) {
        return x ^ Long.MIN_VALUE;
    }

    /**
     * Tables are indexed directly by radix, so slots 0 and 1 stay zero. For radix r, maxValues is
     * floor((2^64-1)/r), maxRemainders is (2^64-1) mod r, and maxDigits is the digit count of 2^64
     * in r minus one, the longest length that cannot overflow; radix 16 gives 17 - 1 = 16.
     */
    public static final class ParseLimits {
        public static ChangeQuickRedirect changeQuickRedirect;
        static final long[] maxValues = new long[37];
        static final int[] maxRemainders = new int[37];
        static final int[] maxDigits = new int[37];

        static {
            BigInteger overflow = new BigInteger("10000000000000000", 16);
            for (int i = Character.MIN_RADIX; i <= Character.MAX_RADIX; i++) {
                maxValues[i] = UnsignedLongUtils.divideUnsigned(ALL_ONES, i);
                maxRemainders[i] = (int) remainderUnsigned(ALL_ONES, i);
                maxDigits[i] = overflow.toString(i).length() - 1;
            }
        }

        private ParseLimits() {
        }

        /**
         * result * radix + digit exceeds 2^64-1 exactly when result is above maxValues[radix], or
         * equal to it with digit above maxRemainders[radix]. A negative result already stands for
         * at least 2^63, so any further digit overflows.
         */
        static boolean overflows(long result, int digit, int radix) {
            if (result >= 0) {
                return result >= maxValues[radix] &&
                        !(result == maxValues[radix] && digit <= maxRemainders[radix]);
            } else {
                return true;
            }
        }

        /**
         * Mirrors divideUnsigned: a negative divisor leaves the dividend or one subtraction of it;
         * a negative dividend uses the halved quotient and subtracts the divisor once more if the
         * remainder is still too large.
         */
        static long remainderUnsigned(long dividend, long divisor) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(dividend), new Long(divisor)}, null, changeQuickRedirect, true, "7c24f4565ba6257b579e57a02b363fa7");
            if (proxy != null) {
                return (long) proxy.result;
            }
            if (divisor < 0) {
                return (compare(dividend, divisor) < 0) ? dividend : dividend - divisor;
            } else {
                if (dividend >= 0) {
                    return dividend % divisor;
                } else {
                    long quotient = ((dividend >>> 1) / divisor) << 1;
                    long rem = dividend - quotient * divisor;
                    return rem - ((compare(rem, divisor) < 0) ? 0L : divisor);
                }
            }
        }
    }
}
