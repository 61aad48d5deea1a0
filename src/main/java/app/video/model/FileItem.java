/*
 * Holds a file's type, path, name and corrupt and checked flags. Its natural order is by path,
 * then by name within the same path.
 */
package app.video.model;

public class FileItem implements Comparable {

	public int type;
	public String path;
	public String name;
	public boolean isCorrupt;
	public boolean isChecked;
	
	@Override
	public int compareTo(final Object another) {
		FileItem item = (FileItem) another;
		
		if (item != null) {
			if (path == null) {
				if (item.path == null) {
					return 0;
				}
			} else {
				if (item.path == null) {
					return 1;
				} else if (!path.equals(item.path)) {
					return path.compareTo(item.path);
				} else if (name == null) {
					if (item.name == null) {
						return 0;
					}
				} else {
					if (item.name == null) {
						return 1;
					} else {
						return name.compareTo(item.name);
					}
				}
			}
			return -1;
		}
		return 1;
	}

	public FileItem(final int type, final String path, final String name) {
		this.type = type;
		this.path = path;
		this.name = name;
	}
}
