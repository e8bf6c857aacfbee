/*
 * Stand-in: the JSR-135 VideoControl API, which MicroEmulator 2.0.4 lacks (it has no video capture).
 * Only the members the project calls. The camera that implements it is CameraPlayer beside Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * The JSR-135 interface also declares initDisplayMode, setDisplaySize, setVisible and more, which
 * are absent here.
 */
public interface VideoControl extends Control {
	byte[] getSnapshot(String imageType) throws MediaException;
}
