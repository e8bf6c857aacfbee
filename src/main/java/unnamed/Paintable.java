/*
 * Something that draws itself into a PaintContext.
 */
package unnamed;

public interface Paintable {
	void paint(PaintContext g);
}
