/*
 * Receives a sticker's current rotation and scale together.
 */
package com.evrato.gifmaker.sticker.callback;

public interface StateCallback {
    void call(float rotate, float scale);
}
