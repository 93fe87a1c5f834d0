package gudamuic.bananaone.utils;

import java.util.Random;

/** Stand-in for the bananaone library's random helper. */
public class RandomHelper {

    private static final Random RANDOM = new Random();

    /** A random int from min to max, both ends included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
