package com.cs.encoder.base;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes GIF89a image blocks into {@link #out}: for the first frame the logical screen descriptor,
 * the global colour table and (when a repeat count is set) the NETSCAPE2.0 loop extension; for every
 * frame a graphic control extension with the delay, an image descriptor (non-first frames carry a
 * local colour table) and the LZW-compressed indices. Colours are reduced by {@link NeuQuant} to
 * 2^(palSize+1) entries. The "GIF89a" header and the 0x3B trailer are left to the subclass.
 */
public class GifEncoder {
    protected int width;
    protected int height;
    protected boolean sizeSet = false;
    protected boolean closeStream = false;
    protected OutputStream out;
    protected boolean started = false;
    /**
     * Written as the transparent index of the graphic control extension; transparency itself is off.
     */
    protected int transIndex;
    protected Bitmap image;
    /**
     * Frame pixels as B, G, R bytes.
     */
    protected byte[] pixels;
    protected byte[] indexedPixels;
    /**
     * R, G, B bytes per palette entry.
     */
    protected byte[] colorTab;
    protected boolean firstFrame = true;

    /**
     * Frame delay in hundredths of a second.
     */
    protected int delay = 0;
    /**
     * -1 writes no loop extension (play once); 0 loops forever.
     */
    protected int repeat = -1;
    /**
     * NeuQuant sampling factor: 1 looks at every pixel, larger is faster and coarser.
     */
    protected int sample = 10;
    /**
     * The colour table holds 2^(palSize+1) entries.
     */
    protected int palSize = 7;
    protected int netsize = 256;
    protected int colorDepth;

    public GifEncoder() {
    }

    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    public void setQuality(int quality) {
        if (quality < 1) {
            quality = 1;
        }
        sample = quality;
    }

    public void setPalSize(int palSize) {
        this.palSize = palSize;
    }

    public void setNetsize(int netsize) {
        this.netsize = netsize;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        sizeSet = true;
    }

    /**
     * Encodes one frame at the canvas size; a frame of another size is scaled to it.
     */
    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            if (!sizeSet) {
                setSize(im.getWidth(), im.getHeight());
            }
            image = im;
            getImagePixels();
            analyzePixels();
            if (firstFrame) {
                writeLSD();
                writePalette();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            writeGraphicCtrlExt();
            writeImageDesc();
            if (!firstFrame) {
                writePalette();
            }
            writePixels();
            firstFrame = false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void getImagePixels() {
        Bitmap src = image;
        if (src.getWidth() != width || src.getHeight() != height) {
            src = Bitmap.createScaledBitmap(image, width, height, true);
        }
        int[] argb = new int[width * height];
        src.getPixels(argb, 0, width, 0, 0, width, height);
        if (src != image) {
            src.recycle();
        }
        pixels = new byte[argb.length * 3];
        int k = 0;
        for (int c : argb) {
            pixels[k++] = (byte) (c & 0xff);
            pixels[k++] = (byte) ((c >> 8) & 0xff);
            pixels[k++] = (byte) ((c >> 16) & 0xff);
        }
    }

    private void analyzePixels() {
        colorDepth = palSize + 1;
        NeuQuant nq = new NeuQuant(pixels, sample, Math.min(netsize, 1 << colorDepth));
        colorTab = nq.process();
        int nPix = pixels.length / 3;
        indexedPixels = new byte[nPix];
        int k = 0;
        for (int i = 0; i < nPix; i++) {
            int b = pixels[k++] & 0xff;
            int g = pixels[k++] & 0xff;
            int r = pixels[k++] & 0xff;
            indexedPixels[i] = (byte) nq.map(b, g, r);
        }
        pixels = null;
    }

    private void writeLSD() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table, 8 bits of colour resolution, unsorted, table size
        out.write(0x80 | 0x70 | palSize);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writePalette() throws IOException {
        out.write(colorTab, 0, colorTab.length);
        int n = 3 * (1 << colorDepth) - colorTab.length;
        for (int i = 0; i < n; i++) {
            out.write(0);
        }
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21); // extension introducer
        out.write(0xff); // application extension
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicCtrlExt() throws IOException {
        out.write(0x21); // extension introducer
        out.write(0xf9); // graphic control label
        out.write(4);
        out.write(0); // no disposal given, no user input, no transparency
        writeShort(delay);
        out.write(transIndex);
        out.write(0);
    }

    private void writeImageDesc() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // the first frame uses the global table, later ones bring their own
        out.write(firstFrame ? 0 : (0x80 | palSize));
    }

    private void writePixels() throws IOException {
        new LZWEncoder(indexedPixels, colorDepth).encode(out);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    protected void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
