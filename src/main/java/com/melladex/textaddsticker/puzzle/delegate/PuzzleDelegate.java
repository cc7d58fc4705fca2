/*
 * Contract for building a puzzle image asynchronously from a ref value, a computed size and a save
 * callback.
 */
package com.melladex.textaddsticker.puzzle.delegate;

public interface PuzzleDelegate {
    void puzzle();
    void setSaveCallback(PuzzleDelegateImpl.SaveCallback saveCallback);
    void setRef(int ref);
    int calculateSize();
    PuzzleDelegateImpl.SaveCallback getSaveCallback();
}
