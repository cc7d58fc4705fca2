/*
 * Maps colour levels 0 to 3 to a pair whose second value is 2 raised to the first plus one; any
 * other level gets level 3's pair.
 */
package com.cs.encoder;

public class EncoderWraper {

    /**
     * level:0-3
     */
    public static int[] setColorLevel(int level) {
        // Example: level 1 gives {5, 64}, since 2^(5+1) = 64; level 3 gives {7, 256}, the same
        // values as GifEncodeOption's default palSize and netsize.
        int[] levels = new int[2];
        switch (level) {
            case 0:
                levels[0] = 2;
                levels[1] = 8;
                break;

            case 1:
                levels[0] = 5;
                levels[1] = 64;
                break;

            case 2:
                levels[0] = 6;
                levels[1] = 128;
                break;

            case 3:
                levels[0] = 7;
                levels[1] = 256;
                break;
            default:
                levels[0] = 7;
                levels[1] = 256;
                break;
        }
        return levels;
    }
}
