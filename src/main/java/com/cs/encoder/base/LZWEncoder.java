/*
 * Compresses a frame's colour indices into GIF image data. encode writes the minimum code size and
 * a clear code, then one code for each longest string already in the table, then the end code and
 * a zero-length terminator block. The string table is kept in two parallel open-addressed arrays,
 * keyed by prefix code and next index. emit packs codes into bitBuffer, and put gathers the bytes
 * into length-prefixed sub-blocks.
 */
package com.cs.encoder.base;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * GIF flavour of LZW: variable code width up to 12 bits, clear code when the table is full,
 * output packed LSB first into data sub-blocks of at most 255 bytes.
 */
class LZWEncoder {
    private static final int MAX_BITS = 12;
    private static final int MAX_CODES = 1 << MAX_BITS;
    private static final int HASH_SIZE = 8209; // prime, about twice MAX_CODES

    private final byte[] indices;
    private final int initCodeSize;
    private final int clearCode;
    private final int endCode;
    private final int[] hashKeys = new int[HASH_SIZE];
    private final int[] hashCodes = new int[HASH_SIZE];
    private int codeSize;
    private int nextCode;

    private OutputStream out;
    private final byte[] block = new byte[255];
    private int blockLen;
    private int bitBuffer;
    private int bitCount;

    LZWEncoder(byte[] indices, int colorDepth) {
        this.indices = indices;
        // GIF allows no minimum code size below 2, so a two-colour frame (colorDepth 1) still gets
        // clear code 4, end code 5 and first free code 6.
        initCodeSize = Math.max(2, colorDepth);
        clearCode = 1 << initCodeSize;
        endCode = clearCode + 1;
    }

    void encode(OutputStream os) throws IOException {
        out = os;
        out.write(initCodeSize);
        resetTable();
        codeSize = initCodeSize + 1;
        emit(clearCode);
        if (indices.length > 0) {
            int prefix = indices[0] & 0xff;
            for (int i = 1; i < indices.length; i++) {
                int c = indices[i] & 0xff;
                // prefix is below 4096 and c is below 256, so the key fits in 20 bits and is
                // unique for each string.
                int key = (prefix << 8) | c;
                int slot = find(key);
                if (hashKeys[slot] == key) {
                    prefix = hashCodes[slot];
                    continue;
                }
                // The string grown by c is not in the table, so the longest known string is sent.
                // The new string gets the next code unless all 4096 codes are used.
                emit(prefix);
                if (nextCode < MAX_CODES) {
                    hashKeys[slot] = key;
                    hashCodes[slot] = nextCode++;
                } else {
                    // The clear code goes out at the old width, before codeSize drops back,
                    // because the decoder reads it at that width.
                    emit(clearCode);
                    resetTable();
                    codeSize = initCodeSize + 1;
                }
                prefix = c;
            }
            // The last pending string. With an empty index array, only the clear and end codes are
            // written.
            emit(prefix);
        }
        emit(endCode);
        // Leftover bits (fewer than 8) are padded with zeros to a full byte.
        if (bitCount > 0) {
            put(bitBuffer & 0xff);
        }
        flushBlock();
        out.write(0); // block terminator
    }

    private void resetTable() {
        Arrays.fill(hashKeys, -1);
        nextCode = endCode + 1;
    }

    private int find(int key) {
        // Multiplicative hash on the high bits of the product. Linear probing then stops at the
        // key or at an empty (-1) slot, which is where a new string is stored. At most 4092
        // strings share 8209 slots, so an empty slot is always found.
        int slot = (int) ((key * 2654435761L) >>> 32) % HASH_SIZE;
        while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
            slot = slot + 1 == HASH_SIZE ? 0 : slot + 1;
        }
        return slot;
    }

    /**
     * Writes a code at the current width; the width grows as soon as the decoder's table (one entry
     * behind ours) reaches the next power of two.
     */
    private void emit(int code) throws IOException {
        // bitCount is below 8 here and codes have at most 12 bits, so the buffer never needs more
        // than 20 bits.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            put(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        if (code != clearCode && nextCode >= (1 << codeSize) && codeSize < MAX_BITS) {
            codeSize++;
        }
    }

    private void put(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            flushBlock();
        }
    }

    /**
     * Each sub-block is a length byte followed by that many bytes.
     */
    private void flushBlock() throws IOException {
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
            blockLen = 0;
        }
    }
}
