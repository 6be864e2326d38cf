// Stand-in for StickyListHeaders' adapter interface (se.emilsjolander:stickylistheaders is served
// as an AAR whose list view needs the library's own R): a list adapter that also gives each
// item's section id and the section's header view.
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
