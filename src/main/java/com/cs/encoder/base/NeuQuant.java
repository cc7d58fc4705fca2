/*
 * Builds a palette of netSize colours and maps pixels onto it. process calls learn, which walks a
 * sample of the pixels and pulls the chosen neuron and its neighbours towards each one. unbias
 * then turns the neurons back into 0-255 colours, the colour map is copied out, and buildIndex
 * sorts the neurons by green for fast lookup. Each neuron keeps its pre-sort position in slot 3.
 * map therefore returns indices that match the returned colour map, but it needs netIndex, so
 * process must run first.
 */
package com.cs.encoder.base;

/**
 * Colour quantiser by a one-dimensional Kohonen network (the NeuQuant method of Anthony Dekker,
 * 1994) with a network of any size: the neurons learn from a sample of the pixels, then each pixel
 * is mapped to its nearest neuron.
 */
class NeuQuant {
    private static final int CYCLES = 100;
    /**
     * Colour values inside the network are kept shifted left by this much.
     */
    private static final int NET_BIAS_SHIFT = 4;
    /**
     * Bias and frequency values are fixed point with 16 fractional bits (INT_BIAS = 65536).
     */
    private static final int INT_BIAS_SHIFT = 16;
    private static final int INT_BIAS = 1 << INT_BIAS_SHIFT;
    private static final int GAMMA_SHIFT = 10;
    private static final int BETA_SHIFT = 10;
    /**
     * BETA = 64, 1/1024 of INT_BIAS, is the frequency the nearest neuron gains in each contest.
     * BETA_GAMMA = 65536 is the bias it loses.
     */
    private static final int BETA = INT_BIAS >> BETA_SHIFT;
    private static final int BETA_GAMMA = INT_BIAS << (GAMMA_SHIFT - BETA_SHIFT);
    private static final int RADIUS_BIAS_SHIFT = 6;
    private static final int RADIUS_BIAS = 1 << RADIUS_BIAS_SHIFT;
    private static final int RADIUS_DEC = 30;
    private static final int ALPHA_BIAS_SHIFT = 10;
    private static final int INIT_ALPHA = 1 << ALPHA_BIAS_SHIFT;
    private static final int RAD_BIAS_SHIFT = 8;
    private static final int RAD_BIAS = 1 << RAD_BIAS_SHIFT;
    /**
     * radPower entries are alpha (at most 1024) times a 0-256 fall-off, so dividing by 2^18 turns
     * them back into a fraction of the distance. A full 1024 * 256 moves a neighbour all the way.
     */
    private static final int ALPHA_RAD_BIAS = 1 << (ALPHA_BIAS_SHIFT + RAD_BIAS_SHIFT);
    /**
     * Sampling steps; one that does not divide the pixel count walks the whole picture.
     */
    private static final int[] PRIMES = {499, 491, 487, 503};
    /**
     * Pictures under 503 pixels learn from every pixel, one after another.
     */
    private static final int MIN_PICTURE_BYTES = 3 * 503;

    private final byte[] pixels;
    private int sampleFac;
    private final int netSize;
    /**
     * Per neuron: b, g, r and, after learning, its index in the colour map.
     */
    private final int[][] network;
    /**
     * Indexed by green value 0-255: the sorted neuron at which map starts its search.
     */
    private final int[] netIndex = new int[256];
    private final int[] bias;
    private final int[] freq;
    private final int[] radPower;

    /**
     * @param pixels B, G, R bytes
     * @param sample sampling factor, 1 = every pixel
     */
    NeuQuant(byte[] pixels, int sample, int netSize) {
        this.pixels = pixels;
        this.sampleFac = sample;
        this.netSize = netSize;
        network = new int[netSize][4];
        bias = new int[netSize];
        freq = new int[netSize];
        // The first radius is netSize / 8 neurons, so radPower needs that many entries. It gets at
        // least one, so a tiny network still has an array.
        radPower = new int[Math.max(1, netSize >> 3)];
        for (int i = 0; i < netSize; i++) {
            // Neurons start evenly along the grey line. With netSize 256, neuron 128 gets (128 <<
            // 12) / 256 = 2048, which is grey 128 in the shifted scale. Each neuron starts with an
            // equal share of the frequency.
            int v = (i << (NET_BIAS_SHIFT + 8)) / netSize;
            network[i][0] = v;
            network[i][1] = v;
            network[i][2] = v;
            freq[i] = INT_BIAS / netSize;
        }
    }

    /**
     * Learns the palette and returns it as R, G, B bytes, netSize entries.
     */
    byte[] process() {
        learn();
        unbias();
        // The colour map is copied before buildIndex reorders the rows. The network holds b, g, r,
        // so the bytes are written reversed as R, G, B.
        byte[] map = new byte[netSize * 3];
        for (int i = 0, k = 0; i < netSize; i++) {
            map[k++] = (byte) network[i][2];
            map[k++] = (byte) network[i][1];
            map[k++] = (byte) network[i][0];
        }
        buildIndex();
        return map;
    }

    /**
     * Index of the palette entry nearest (city-block distance) to the colour; call after process.
     */
    int map(int b, int g, int r) {
        // City-block distances are at most 765, below the starting 1000, so the first neuron tried
        // always becomes the best.
        int bestd = 1000;
        int best = 0;
        int i = netIndex[g];
        int j = i - 1;
        while (i < netSize || j >= 0) {
            if (i < netSize) {
                int[] p = network[i];
                int dist = p[1] - g;
                // The neurons are sorted by green. Once the green gap alone is no better than the
                // best distance, nothing further on this side can be closer, so this side is
                // closed.
                if (dist >= bestd) {
                    i = netSize;
                } else {
                    i++;
                    // The blue and red terms are added only while the partial sum still beats the
                    // best.
                    dist = Math.abs(dist) + Math.abs(p[0] - b);
                    if (dist < bestd) {
                        dist += Math.abs(p[2] - r);
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = network[j];
                int dist = g - p[1];
                if (dist >= bestd) {
                    j = -1;
                } else {
                    j--;
                    dist = Math.abs(dist) + Math.abs(p[0] - b);
                    if (dist < bestd) {
                        dist += Math.abs(p[2] - r);
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    private void learn() {
        int len = pixels.length;
        if (len < MIN_PICTURE_BYTES) {
            sampleFac = 1;
        }
        // The learning rate shrinks by 1/alphaDec at each decay step; with sample 10 that is 1/33.
        // There are about CYCLES such steps: a 100 x 100 picture (30000 bytes) at sample 10 gives
        // 1000 samples and delta 10.
        int alphaDec = 30 + (sampleFac - 1) / 3;
        int samplePixels = len / (3 * sampleFac);
        int delta = Math.max(1, samplePixels / CYCLES);
        int alpha = INIT_ALPHA;
        int radius = (netSize >> 3) * RADIUS_BIAS;
        int rad = radius >> RADIUS_BIAS_SHIFT;
        // A radius of 1 reaches no neighbour, so it is treated as 0 and neighbour updates are
        // skipped.
        if (rad <= 1) {
            rad = 0;
        }
        setRadPower(rad, alpha);

        int step = 3;
        if (len >= MIN_PICTURE_BYTES) {
            step = 3 * PRIMES[PRIMES.length - 1];
            for (int p : PRIMES) {
                // len is three times the pixel count. A prime other than 3 that does not divide
                // len therefore does not divide the pixel count, and stepping that many pixels
                // modulo the count visits every pixel before repeating.
                if (len % p != 0) {
                    step = 3 * p;
                    break;
                }
            }
        }

        int pix = 0;
        for (int i = 1; i <= samplePixels; i++) {
            int b = (pixels[pix] & 0xff) << NET_BIAS_SHIFT;
            int g = (pixels[pix + 1] & 0xff) << NET_BIAS_SHIFT;
            int r = (pixels[pix + 2] & 0xff) << NET_BIAS_SHIFT;
            int j = contest(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (rad != 0) {
                alterNeighbours(rad, j, b, g, r);
            }
            pix += step;
            // When the step is large, len is at least 3 * 503, so one subtraction brings pix back
            // inside the picture. It stays on a pixel boundary because len is a multiple of 3.
            if (pix >= len) {
                pix -= len;
            }
            if (i % delta == 0) {
                alpha -= alpha / alphaDec;
                radius -= radius / RADIUS_DEC;
                rad = radius >> RADIUS_BIAS_SHIFT;
                if (rad <= 1) {
                    rad = 0;
                }
                setRadPower(rad, alpha);
            }
        }
    }

    private void setRadPower(int rad, int alpha) {
        for (int i = 0; i < rad; i++) {
            // Quadratic fall-off from the centre. With rad 32 and i = 16, (1024 - 256) * 256 /
            // 1024 = 192, three quarters of the full 256.
            radPower[i] = alpha * (((rad * rad - i * i) * RAD_BIAS) / (rad * rad));
        }
    }

    /**
     * Finds the closest neuron, updates the frequencies and returns the best neuron after the bias
     * that favours rarely chosen ones.
     */
    private int contest(int b, int g, int r) {
        int bestd = Integer.MAX_VALUE;
        int bestBiasd = Integer.MAX_VALUE;
        int bestPos = 0;
        int bestBiasPos = 0;
        for (int i = 0; i < netSize; i++) {
            int[] n = network[i];
            int dist = Math.abs(n[0] - b) + Math.abs(n[1] - g) + Math.abs(n[2] - r);
            if (dist < bestd) {
                bestd = dist;
                bestPos = i;
            }
            // bias is on the 16-bit scale and distances are on the 4-bit one, so bias is shifted
            // right by 12 before it is subtracted.
            int biasDist = dist - (bias[i] >> (INT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if (biasDist < bestBiasd) {
                bestBiasd = biasDist;
                bestBiasPos = i;
            }
            // Every neuron loses 1/1024 of its frequency and gains that amount, times 1024, as
            // bias. The nearest neuron then gains frequency and loses bias, so neurons that seldom
            // win become easier to choose.
            int betaFreq = freq[i] >> BETA_SHIFT;
            freq[i] -= betaFreq;
            bias[i] += betaFreq << GAMMA_SHIFT;
        }
        freq[bestPos] += BETA;
        bias[bestPos] -= BETA_GAMMA;
        // The learning step moves the biased winner, not the nearest neuron.
        return bestBiasPos;
    }

    private void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = network[i];
        // alpha 1024 moves the neuron all the way to the colour; alpha 512 moves it half way.
        n[0] -= (alpha * (n[0] - b)) / INIT_ALPHA;
        n[1] -= (alpha * (n[1] - g)) / INIT_ALPHA;
        n[2] -= (alpha * (n[2] - r)) / INIT_ALPHA;
    }

    private void alterNeighbours(int rad, int i, int b, int g, int r) {
        // lo and hi are exclusive bounds. m is the distance from i and picks the same radPower
        // weight for both sides.
        int lo = Math.max(i - rad, -1);
        int hi = Math.min(i + rad, netSize);
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while (j < hi || k > lo) {
            int a = radPower[m++];
            if (j < hi) {
                int[] p = network[j++];
                p[0] -= (a * (p[0] - b)) / ALPHA_RAD_BIAS;
                p[1] -= (a * (p[1] - g)) / ALPHA_RAD_BIAS;
                p[2] -= (a * (p[2] - r)) / ALPHA_RAD_BIAS;
            }
            if (k > lo) {
                int[] p = network[k--];
                p[0] -= (a * (p[0] - b)) / ALPHA_RAD_BIAS;
                p[1] -= (a * (p[1] - g)) / ALPHA_RAD_BIAS;
                p[2] -= (a * (p[2] - r)) / ALPHA_RAD_BIAS;
            }
        }
    }

    private void unbias() {
        for (int i = 0; i < netSize; i++) {
            for (int c = 0; c < 3; c++) {
                // Adding 8 before the shift rounds to the nearest value, and the result is clamped
                // to 0-255. Slot 3 records the position used in the colour map.
                int v = (network[i][c] + (1 << (NET_BIAS_SHIFT - 1))) >> NET_BIAS_SHIFT;
                network[i][c] = Math.max(0, Math.min(255, v));
            }
            network[i][3] = i;
        }
    }

    /**
     * Sorts the neurons by green and records, per green value, where the search starts.
     */
    private void buildIndex() {
        int previousCol = 0;
        int startPos = 0;
        for (int i = 0; i < netSize; i++) {
            int smallPos = i;
            int smallVal = network[i][1];
            for (int j = i + 1; j < netSize; j++) {
                if (network[j][1] < smallVal) {
                    smallPos = j;
                    smallVal = network[j][1];
                }
            }
            int[] tmp = network[i];
            network[i] = network[smallPos];
            network[smallPos] = tmp;
            if (smallVal != previousCol) {
                // The previous green value starts at the middle of its run of neurons. Green
                // values with no neuron start at the first neuron of the next larger green.
                netIndex[previousCol] = (startPos + i) >> 1;
                for (int j = previousCol + 1; j < smallVal; j++) {
                    netIndex[j] = i;
                }
                previousCol = smallVal;
                startPos = i;
            }
        }
        // The last run, and all green values above it, point to the end of the array.
        netIndex[previousCol] = (startPos + netSize - 1) >> 1;
        for (int j = previousCol + 1; j < 256; j++) {
            netIndex[j] = netSize - 1;
        }
    }
}
