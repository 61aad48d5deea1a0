/*
 * Wraps a single immutable index passed to its constructor.
 */
package app.video.model;

public final class IndexHolder {

	public final int index;
	
	public IndexHolder(final String name, final int index, final int max, 
			final String pattern, final int defaultValue) {
		this.index = index;
	}
}
