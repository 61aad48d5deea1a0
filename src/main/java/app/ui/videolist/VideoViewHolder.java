/*
 * Holds the views of one list row for both the header and the file layouts, looking each up by id,
 * so views the inflated layout lacks stay null. The four file detail fields are placed under a
 * fade sequence and hidden at creation. Taps on the menu pane, routed here by the adapter, show or
 * hide them, and the adapter hides them again when the row is recycled.
 */
package app.ui.videolist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.ui.ViewFadeSequence;

import com.selmevan.unseenvideofinderfree.R;

// item view holder
public final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    // menu panel
    public final ImageView thumbnail;
    public final ImageView selectedIcon;
    public final View paneMenu;
    public final TextView menuName;
    public final TextView menuSize;
    public final TextView menuModified;
    public final TextView menuDuration;
    public final TextView menuResolution;

    // section panel
    public final CheckBox checkBox;
    public final TextView sectionTotals;
    public final TextView path;
    public final ImageView expandIcon;

    // fade animation
    public final ViewFadeSequence fadeSequence;

    public VideoViewHolder(View root)
    {
        super(root);

        // menu panel
        this.thumbnail = root.findViewById(R.id.j);
        this.selectedIcon = root.findViewById(R.id.k);
        this.paneMenu = root.findViewById(R.id.t);
        this.menuName = root.findViewById(R.id.g);
        this.menuSize = root.findViewById(R.id.u);
        this.menuModified = root.findViewById(R.id.i);
        this.menuDuration = root.findViewById(R.id.y);
        this.menuResolution = root.findViewById(R.id.d);
        // section panel
        this.checkBox = root.findViewById(R.id.m);
        this.sectionTotals = root.findViewById(R.id.z);
        this.path = root.findViewById(R.id.nn);
        this.expandIcon = root.findViewById(R.id.on);

        // set fade animation
        this.fadeSequence = new ViewFadeSequence(30L, 50L, 2500L, false);
        // add animation controlled views
        this.fadeSequence.addView(this.menuResolution);
        this.fadeSequence.addView(this.menuDuration);
        this.fadeSequence.addView(this.menuModified);
        this.fadeSequence.addView(this.menuSize);

        // Hidden at once, so a new row starts with these four fields hidden while the name stays
        // visible.
        this.fadeSequence.hideAll();
    }

    @Override
    public final void onClick(View view)
    {
        ViewFadeSequence fade = this.fadeSequence;
        if(fade == null) return;

        if(fade.showing)
            fade.startSequence(false);
        else
        {
            fade.startSequence(true);
            // restart the delayed message
            fade.handler.removeMessages(1980);
            fade.handler.sendEmptyMessageDelayed(1980, fade.cycleDelay);
        }
    }
}
