/**
 * Fixed point numbers with 16 fraction bits, for the shot distances.
 */
final class MathUtil {

    private static final int SHIFT = 16;

    static int toFixed(int value) {
        return value << SHIFT;
    }

    static int toInt(int fixed) {
        return fixed >> SHIFT;
    }

    static int add(int a, int b) {
        return a + b;
    }

    static int mul(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    static int div(int a, int b) {
        return (int) (((long) a << SHIFT) / b);
    }

    /**
     * Square root by Newton's method; 0 for anything not above 0.
     */
    static int sqrt(int fixed) {
        if (fixed <= 0) {
            return 0;
        }
        long n = (long) fixed << SHIFT;
        long root = n;
        long next = (root + 1) / 2;
        while (next < root) {
            root = next;
            next = (root + n / root) / 2;
        }
        return (int) root;
    }
}
