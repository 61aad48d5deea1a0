/*
 * Backs a RecyclerView that shows video rows grouped under section headers, all held in one flat
 * list. Rows of type 1 are headers that show a path, and the file rows after each header, up to
 * the next header, belong to it. A single shared INSTANCE keeps the full list and the list being
 * shown; setItems makes both the same list, and sortItems rebuilds them section by section through
 * sortSection. Click listeners and the inflater are public fields set from outside; binding
 * attaches the listeners and tags each view with its row position. setSectionChecked keeps a
 * header's checked state and counts in step with its rows, and computeTotals then sums those
 * counts and the sizes of checked files.
 */
package app.ui.videolist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.ui.ViewFadeSequence;
import app.util.TextFormat;
import app.util.ThumbnailLoader;
import app.video.model.FileItem;
import app.video.model.VideoItem;

import com.selmevan.unseenvideofinderfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final VideoListAdapter INSTANCE = new VideoListAdapter();

    /**
     * Filled by computeTotals and reset to zero by setItems: totalCount sums the headers' selected
     * counts, and totalSize sums the sizes of checked file rows.
     */
    public int totalCount;
    public long totalSize;

    /**
     * These listeners are assigned by the owner and attached in onBindViewHolder. Each bound view
     * carries its row position as its tag, so a listener can look the item up with getItem.
     */
    public View.OnClickListener checkClickListener;
    public View.OnClickListener nameClickListener;
    public View.OnClickListener iconClickListener;
    public View.OnClickListener thumbnailClickListener;
    public View.OnLongClickListener thumbnailLongClickListener;
    public View.OnClickListener selectedIconClickListener;

    public LayoutInflater inflater;
    /**
     * allItems is the full list and visibleItems the one shown. They may be the same object, and
     * sortItems checks for that by reference.
     */
    public ArrayList<VideoItem> allItems;
    public ArrayList<VideoItem> visibleItems;
    /**
     * Holds the last comparator passed to sortItems; setItems clears it.
     */
    public Comparator comparator;

    /**
     * Headers contribute their selectedCount and checked file rows contribute their size, so the
     * two totals never mix. It relies on setSectionChecked having already updated each header's
     * counts.
     */
    public final VideoListAdapter computeTotals()
    {
        ArrayList<VideoItem> visibleItems = this.visibleItems;
        // With no list set there is nothing to total, and the previous totals stay.
        if(visibleItems == null) return this;
        VideoItem item;
        int selected = 0;
        long size = 0;
        int n = visibleItems.size();
        for(int i = 0; i < n; ++i)
        {
            item = visibleItems.get(i);
            if(item == null) continue;
            // For example, headers with selected counts 2 and 0, plus checked files of size 100
            // and 50, give totalCount 2 and totalSize 150.
            if(item.type == 1)
            {
                if(item.totalCount > 0 && item.selectedCount > 0)
                    selected += item.selectedCount;
            }
            else if(item.isChecked)
            {
                if(item.size > 0)
                    size += item.size;
            }
        }

        this.totalCount = selected;
        this.totalSize = size;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Both fields end up pointing at the same list, so a later sortItems sorts it only once. The
     * comparator and totals are dropped because they belonged to the previous list.
     */
    public final VideoListAdapter setItems(final ArrayList<VideoItem> items)
    {
        this.comparator = null;
        this.totalCount = 0;
        this.totalSize = 0;
        this.visibleItems = allItems = items;
        notifyDataSetChanged();
        return this;
    }

    public final void sortItems(final Comparator comparator)
    {
        ArrayList<VideoItem> visibleItems = this.visibleItems;
        ArrayList<VideoItem> allItems = this.allItems;
        this.comparator = comparator;
        // When the shown list is the full list, one sorted copy replaces both and they stay
        // shared. Otherwise each is sorted on its own, since sortSection returns a new list.
        if(visibleItems == allItems)
            this.visibleItems = this.allItems = sortSection(allItems, comparator);
        else
        {
            this.allItems = sortSection(allItems, comparator);
            this.visibleItems = sortSection(this.visibleItems,comparator);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount()
    {
        return (this.visibleItems == null) ? 0 : this.visibleItems.size();
    }

    @Override
    public final int getItemViewType(final int position)
    {
        final FileItem item = getItem(position);
        // A missing row reports type 1, so it is given the header layout.
        return (item == null) ? 1 : item.type;
    }

    public final VideoItem getItem(final int index)
    {
        ArrayList<VideoItem> visibleItems = this.visibleItems;
        if(visibleItems == null) return null;
        int n = visibleItems.size();
        // Any index outside the list gives null instead of throwing.
        return (index < 0 || index >= n) ? null : visibleItems.get(index);
    }

    /**
     * Counts header rows from position 0 through index inclusive; an index outside the shown list
     * gives 0.
     */
    public final int countHeadersUpTo(final int index)
    {
        ArrayList<VideoItem> items = this.visibleItems;
        if(items == null) return 0;
        int n = items.size();
        if(index <= -1 || index >= n)
            return 0;

        int ct = 0;
        for(int i = index; i > -1; --i)
        {
            VideoItem item = items.get(i);
            if(item != null && item.type == 1)
                ++ct;
        }

        return ct;
    }

    /**
     * Works from any row of a section, header or file: it walks up to the section's header and
     * down to the next header, so every file row of that section is covered. With commit true
     * every file row is first set to newState; with commit false the rows keep their state and
     * only the header is recomputed.
     */
    public final VideoListAdapter setSectionChecked(final int sectionIndex, final boolean commit, final boolean newState)
    {
        ArrayList<VideoItem> items = this.visibleItems;
        if(items == null) return this;
        int n = items.size();
        if(sectionIndex <= -1 || sectionIndex >= n)
            return this;

        // check rows above
        VideoItem item, section = null;
        int above = 0, checkedAbove = 0;
        // Starting at sectionIndex itself means a header index stops at once, with nothing counted
        // above.
        for(int i = sectionIndex; i > -1; --i)
        {
            item = items.get(i);
            if(item == null) continue;
            if(item.type == 1)
            {
                section = item;
                break;
            }

            if(commit)
                item.isChecked = newState;

            above += 1;
            if(item.isChecked)
                checkedAbove += 1;
        }

        // no section header at or above the index
        if(section == null)
            return this;

        // check rows below
        int below = 0, checkedBelow = 0;
        // The downward scan stops at the next header, so only this section's rows are touched or
        // counted.
        for(int i = sectionIndex + 1; i < n; ++i)
        {
            item = items.get(i);
            if(item == null) continue;
            if(item.type == 1)
                break;

            if(commit)
                item.isChecked = newState;

            below += 1;
            if(item.isChecked)
                checkedBelow += 1;
        }

        int total = above + below;
        int checked = checkedAbove + checkedBelow;
        // The header counts as checked only when the section has rows and all of them are checked.
        // For example, 3 rows with 2 checked give isChecked false, selectedCount 2 and totalCount
        // 3.
        section.isChecked = total > 0 && total == checked;
        section.selectedCount = (checked < 1) ? 0 : checked;
        section.totalCount = (total < 1) ? 0 : total;
        return this;
    }

    /**
     * Returns a new list in which the file rows between each pair of headers are sorted with the
     * comparator, while the headers keep their order. A null list or a null comparator returns the
     * input itself.
     */
    public final ArrayList<VideoItem> sortSection(final ArrayList<VideoItem> input, final Comparator comparator)
    {
        if(input == null || comparator == null)
            return input;

        ArrayList<VideoItem> output = new ArrayList<>();
        final int n = input.size();
        // copy and append a sentinel section at the end
        VideoItem[] items = input.toArray(new VideoItem[n + 1]);
        items[n] = new VideoItem(1, null, null, 0L, 0L, 0, 0, 0L); // sentinel section item
        // idx holds the index of the previous header, or -1 before the first one.
        int idx = -1;
        for(int m = items.length, i = 0; i < m; ++i)
        {
            VideoItem item = items[i];
            if(item == null || item.type != 1)
                continue;

            if(idx < 0)
            {
                if(i < n) output.add(item);
            }
            else if(i < ++idx)
            {
                if(i < n) output.add(item);
            }
            else
            {
                // Example: [H, b, a, H2, c] with the sentinel at index 5 adds H, sorts indices
                // 1..2 into a, b and adds H2, then at the sentinel sorts index 4 and adds c,
                // giving [H, a, b, H2, c].
                Arrays.sort(items, idx, i, comparator);
                while(idx < i)
                    output.add(items[idx++]);

                if(i < n)
                    output.add(item);
            }

            idx = i;
        }

        return output;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        if(inflater == null) return null;
        // Type 1 rows use the header layout and all other types the file layout. Both are wrapped
        // by the same holder class, whose lookups give null for views a layout lacks, hence the
        // null checks during binding.
        final int layoutId = (viewType == 1) ? R.layout.y : R.layout.b;
        View root = inflater.inflate(layoutId, parent, false);
        return new VideoViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        VideoViewHolder vh = (VideoViewHolder)holder;
        if(vh == null)
            return;

        VideoItem item = getItem(position);
        if(item == null) return;

        // bind section
        if(item.type == 1)
        {
            if(vh.itemView != null)
                vh.itemView.setTag(position);

            if(vh.checkBox != null)
            {
                vh.checkBox.setChecked(item.isChecked);
                vh.checkBox.setOnClickListener(checkClickListener);
                vh.checkBox.setTag(position); // section position in list
            }

            if(vh.sectionTotals != null)
            {
                final int total = item.totalCount;
                final int selected = item.selectedCount;
                // With nothing selected only the row count is shown; otherwise the selected and
                // total counts are joined with a slash separator.
                final CharSequence text = selected < 1 ? Integer.toString(total) :
                        TextFormat.formatRange(null, selected, total, " / ");

                vh.sectionTotals.setText(text);
            }

            if(vh.path != null)
            {
                vh.path.setText(item.path);
                vh.path.setOnClickListener(nameClickListener);
                vh.path.setTag(position); // section position in list
            }

            if(vh.expandIcon != null)
            {
                vh.expandIcon.setOnClickListener(iconClickListener);
                vh.expandIcon.setTag(position); // section position in list
            }

            return;
        }

        // bind file
        if(vh.itemView != null)
            vh.itemView.setTag(position);

        if(vh.thumbnail != null)
        {
            // Corrupt files draw their thumbnail at alpha 63 out of 255, about a quarter opacity.
            vh.thumbnail.setImageAlpha(item.isCorrupt ? 63 : 255);
            vh.thumbnail.setOnClickListener(thumbnailClickListener);
            vh.thumbnail.setOnLongClickListener(thumbnailLongClickListener);
            vh.thumbnail.setTag(position);
        }

        if(vh.selectedIcon != null)
        {
            vh.selectedIcon.setOnClickListener(selectedIconClickListener);
            if(item.isChecked)
                vh.selectedIcon.setImageResource(R.drawable.sq);
            else
                vh.selectedIcon.setImageDrawable(null);

            vh.selectedIcon.setTag(position);
        }

        // A tap on the menu pane goes to the holder's own onClick, which shows or hides the detail
        // fields.
        if(vh.paneMenu != null)
            vh.paneMenu.setOnClickListener(vh);

        if(vh.menuName != null)
            vh.menuName.setText(item.name);
        if(vh.menuSize != null)
            vh.menuSize.setText(TextFormat.formatSize(item.size));
        if(vh.menuModified != null)
            vh.menuModified.setText(TextFormat.formatDateTime(item.modified));
        if(vh.menuDuration != null)
            vh.menuDuration.setText(TextFormat.formatDuration(item.duration));
        if(vh.menuResolution != null)
            vh.menuResolution.setText(TextFormat.formatRange(null, item.width, item.height, " x "));

        // show a cached thumbnail now, or queue it for loading
        ThumbnailLoader loader = ThumbnailLoader.instance;
        ImageView thumbnail = vh.thumbnail;
        String fullName = new File(item.path, item.name).getPath();
        if(thumbnail != null && fullName != null)
        {
            // A true result from load means the image is handled now, so any earlier queued
            // request for this reused view is dropped. Otherwise a request keyed by this ImageView
            // is queued, and a scan is scheduled unless one already is.
            if(loader.load(thumbnail, fullName, 3, 1, false))
                loader.pending.remove(thumbnail);
            else
            {
                loader.pending.put(thumbnail, new ThumbnailLoader.Request(fullName, 3, 1, false));
                if(!loader.scheduled)
                    loader.scheduleScan();
            }
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder)
    {
        // fade controller
        ViewFadeSequence fade = ((VideoViewHolder)holder).fadeSequence;
        // Recycled rows have their detail fields hidden, so a reused row does not show another
        // file's details.
        if(fade != null)
            fade.hideAll();
    }
}
