/*
 * Contract for a frame sink: frames are added one by one, then finishMake ends the output.
 */
package com.melladex.textaddsticker.model.encode;

import com.cs.core.GifFrame;

public interface Encoder {
    void addFrame(GifFrame data);
    void finishMake();

}
