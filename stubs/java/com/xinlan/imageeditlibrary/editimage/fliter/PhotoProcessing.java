// Stand-in for the outside image-edit library's PhotoProcessing (com.xinlan.imageeditlibrary.editimage.fliter),
// which no registry serves; written from its caller, the app's model/filter/EditorFilter, whose indices
// 0-12 FilterItemGenerator.FilterEnum names: 原始 original, 软化 soften, 黑白 black and white, 经典 classic,
// 华丽 gorgeous, 复古 retro, 优雅 elegant, 电影 film, 回忆 memory, 优格 yogurt, 流年 fleeting years,
// 发光 glow, 马赛克 mosaic. Each is done here in plain pixel maths, as its name says.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {

    /**
     * Filters the bitmap in place (callers hand in a mutable copy; an immutable one is copied first)
     * and returns it. Index 0 and unknown indices leave the pixels as they are.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        if (index < 1 || index > 12) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        switch (index) {
            case 1: // 软化: blur away fine detail
                px = boxBlur(px, w, h, Math.max(1, Math.min(w, h) / 100));
                break;
            case 2: // 黑白: grey from luminance
                for (int i = 0; i < px.length; i++) {
                    int y = luma(px[i]);
                    px[i] = argb(px[i], y, y, y);
                }
                break;
            case 3: // 经典: stronger contrast
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    px[i] = argb(c, contrast(Color.red(c), 1.35f), contrast(Color.green(c), 1.35f),
                            contrast(Color.blue(c), 1.35f));
                }
                break;
            case 4: // 华丽: vivid, more saturated colours
                saturate(px, 1.6f, 0);
                break;
            case 5: // 复古: sepia
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    px[i] = argb(c, (int) (0.393f * r + 0.769f * g + 0.189f * b),
                            (int) (0.349f * r + 0.686f * g + 0.168f * b),
                            (int) (0.272f * r + 0.534f * g + 0.131f * b));
                }
                break;
            case 6: // 优雅: soft muted colours, a little lighter
                saturate(px, 0.6f, 20);
                break;
            case 7: // 电影: cinematic grade, teal shadows and orange highlights
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    float t = (luma(c) - 128) / 128f * 30;
                    px[i] = argb(c, Color.red(c) + (int) t, Color.green(c) + (int) (t * 0.3f),
                            Color.blue(c) - (int) t);
                }
                break;
            case 8: // 回忆: faded, flat, slightly yellowed
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    px[i] = argb(c, 40 + Color.red(c) * 7 / 10 + 10, 40 + Color.green(c) * 7 / 10 + 5,
                            40 + Color.blue(c) * 7 / 10 - 10);
                }
                break;
            case 9: // 优格: milky, veiled with a creamy white
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    px[i] = argb(c, mix(Color.red(c), 255, 0.3f), mix(Color.green(c), 250, 0.3f),
                            mix(Color.blue(c), 240, 0.3f));
                }
                break;
            case 10: // 流年: colours kept but yellowed with age
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    px[i] = argb(c, Color.red(c) + 20, Color.green(c) + 12, Color.blue(c) * 3 / 4);
                }
                break;
            case 11: // 发光: a blurred copy screened on top, so light spreads out
                int[] blur = boxBlur(px, w, h, Math.max(2, Math.min(w, h) / 30));
                for (int i = 0; i < px.length; i++) {
                    int c = px[i], g = blur[i];
                    px[i] = argb(c, screen(Color.red(c), Color.red(g)), screen(Color.green(c), Color.green(g)),
                            screen(Color.blue(c), Color.blue(g)));
                }
                break;
            case 12: // 马赛克: square blocks of their average colour
                mosaic(px, w, h, Math.max(4, Math.min(w, h) / 30));
                break;
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int luma(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** The colour r, g, b (clamped) with c's alpha. */
    private static int argb(int c, int r, int g, int b) {
        return Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
    }

    private static int contrast(int v, float k) {
        return (int) ((v - 128) * k + 128);
    }

    private static int mix(int v, int to, float t) {
        return (int) (v + (to - v) * t);
    }

    private static int screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    /** Moves each channel away from (k > 1) or towards (k < 1) the grey of the pixel, then adds lift. */
    private static void saturate(int[] px, float k, int lift) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int y = luma(c);
            px[i] = argb(c, (int) (y + (Color.red(c) - y) * k) + lift, (int) (y + (Color.green(c) - y) * k) + lift,
                    (int) (y + (Color.blue(c) - y) * k) + lift);
        }
    }

    /** Mean over a (2r+1) square window, clipped at the edges; done as two passes, rows then columns. */
    private static int[] boxBlur(int[] src, int w, int h, int r) {
        int[] tmp = new int[src.length];
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                tmp[y * w + x] = average(src, y * w, 1, Math.max(0, x - r), Math.min(w - 1, x + r), src[y * w + x]);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                dst[y * w + x] = average(tmp, x, w, Math.max(0, y - r), Math.min(h - 1, y + r), tmp[y * w + x]);
            }
        }
        return dst;
    }

    /** Mean colour of px[base + k * step] for k in from..to, with the alpha of keep. */
    private static int average(int[] px, int base, int step, int from, int to, int keep) {
        int r = 0, g = 0, b = 0;
        for (int k = from; k <= to; k++) {
            int c = px[base + k * step];
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        int n = to - from + 1;
        return argb(keep, r / n, g / n, b / n);
    }

    private static void mosaic(int[] px, int w, int h, int size) {
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                int ey = Math.min(h, by + size), ex = Math.min(w, bx + size);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                    }
                }
                int n = (ey - by) * (ex - bx);
                int avg = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        px[y * w + x] = avg;
                    }
                }
            }
        }
    }
}
