/*
 * Callbacks that report the camera frame size and show or hide a detected point.
 */
package de.elronia.bettyrieckmann.quotingstars.cameraoverlay;

import org.opencv.core.Point;
import org.opencv.core.Size;

public interface OverlayListener {
    void showPoint(Point point);

    void setFrameSize(Size frameSize);

    void hidePoint();
}
