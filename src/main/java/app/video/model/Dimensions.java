/*
 * Holds a mutable width and height pair.
 */
package app.video.model;

public final class Dimensions {

	public int width;
	public int height;
	
	public Dimensions(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
