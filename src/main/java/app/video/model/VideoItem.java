/*
 * Adds modified value, size, dimensions, duration and selection counts to a file item, and lets
 * the whole item travel through a Parcel. writeToParcel and CREATOR must handle the same fields in
 * the same order, including the inherited type, path, name and both flags.
 */
package app.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VideoItem extends FileItem implements Parcelable {

	public long modified;
	public long size;
	public int width; 
	public int height;
	public long duration;
	public int selectedCount;
	public int totalCount;
	
	public VideoItem(final int type, final String path, final String name, 
			final long modified, final long size,
			final int width, final int height, final long duration) {
		super(type, path, name);
		this.modified = modified;
		this.size = size;
		this.width = width;
		this.height = height;
		this.duration = duration;
	}

	@Override
	public final String toString() {
		// Lists every field as name=value pairs, starting with a space.
		return new StringBuilder().append(" type=").append(type)
				.append(" path=").append(path).append(" name=").append(name)
				.append(" modified=").append(modified).append(" size=").append(size)
				.append(" width=").append(width).append(" height=").append(height)
				.append(" duration=").append(duration).append(" selectedCount=").append(selectedCount)
				.append(" totalCount=").append(totalCount).append(" isCorrupt=").append(isCorrupt)
				.append(" isChecked=").append(isChecked).toString();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dst, final int flag) {
		// This write order must match the reads in createFromParcel exactly, because a Parcel
		// carries no field names.
		dst.writeInt(type);
		dst.writeString(path);
		dst.writeString(name);

		dst.writeLong(modified);
		dst.writeLong(size);

		dst.writeInt(width);
		dst.writeInt(height);
		dst.writeLong(duration);

		dst.writeInt(selectedCount);
		dst.writeInt(totalCount);
		// Booleans are written as 1 or 0, since this code writes every flag as an int.
		dst.writeInt(isCorrupt ? 1 : 0);
		dst.writeInt(isChecked ? 1 : 0);
	}

	public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {

		public final VideoItem createFromParcel(final Parcel src) {
			// Java evaluates arguments left to right, so these reads follow the written order:
			// type, path, name, modified, size, width, height, duration.
			VideoItem item = new VideoItem(src.readInt(), src.readString(),
					src.readString(), src.readLong(), src.readLong(), src.readInt(),
					src.readInt(), src.readLong());
			item.selectedCount = src.readInt();
			item.totalCount = src.readInt();
			// Only the value 1 restores true.
			item.isCorrupt = src.readInt() == 1;
			item.isChecked = src.readInt() == 1;
			return item;
		}

		public final VideoItem[] newArray(final int size) {
			return new VideoItem[size];
		}
	};
}
