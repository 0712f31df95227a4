package de.elronia.bettyrieckmann.quotingstars.cameraoverlay;

import org.opencv.core.b;
import org.opencv.core.d;

/**
 * Points are in camera frame coordinates, and setFrameSize gives the extent they are measured in.
 */
public interface OverlayListener {
    void showPoint(b point);

    void setFrameSize(d frameSize);

    void hidePoint();
}
