/*
 * Callback interface for page load results and for loaded lists, raw bytes or images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface DataListener {
	void onPageLoaded(int pageId);
	void onPageFailed(int pageId);
	void onListLoaded(Vector data);
	void onDataLoaded(byte[] data);
	void onImageLoaded(Image image);
}
