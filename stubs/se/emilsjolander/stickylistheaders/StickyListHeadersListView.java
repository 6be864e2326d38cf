// Stand-in for StickyListHeaders' list view (se.emilsjolander:stickylistheaders is served as an
// AAR whose view needs the library's own R): a
// ListView that shows the adapter's header view above the first item of each section (a run of
// items with one header id). A header tap goes to the OnHeaderClickListener; an item tap goes to
// the OnItemClickListener with the adapter's own position. Headers scroll with the list.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers here scroll away with their rows and never stay pinned, unlike the library's view, a
 * FrameLayout that keeps the current section's header fixed at the top while the list scrolls.
 */
public class StickyListHeadersListView extends ListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                boolean currentlySticky);
    }

    private SectionAdapter sections;
    private OnHeaderClickListener headerClickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - getHeaderViewsCount();
                if (sections == null || row < 0 || row >= sections.getCount()) {
                    return;
                }
                int item = sections.itemAt(row);
                if (sections.isHeader(row)) {
                    if (headerClickListener != null) {
                        // currentlySticky is always false in this stub because no header sticks;
                        // the library passes true when the tapped header is the one pinned at the
                        // top.
                        headerClickListener.onHeaderClick(StickyListHeadersListView.this, view, item,
                                sections.adapter.getHeaderId(item), false);
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, ((ViewGroup) view).getChildAt(0), item,
                            sections.adapter.getItemId(item));
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (sections != null) {
            sections.adapter.unregisterDataSetObserver(sections.observer);
        }
        sections = adapter == null ? null : new SectionAdapter(adapter);
        super.setAdapter(sections);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Lets a subclass show or hide an item view each time it is bound. */
    protected void onBindItem(View itemView, long headerId) {
    }

    /** The item views on screen whose section is headerId. */
    protected List<View> visibleItems(long headerId) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; sections != null && i < getChildCount(); i++) {
            int row = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (row >= 0 && row < sections.getCount() && !sections.isHeader(row)
                    && sections.adapter.getHeaderId(sections.itemAt(row)) == headerId) {
                views.add(((ViewGroup) getChildAt(i)).getChildAt(0));
            }
        }
        return views;
    }

    /** The adapter's items with a header row before each section; items sit in a frame each. */
    private class SectionAdapter extends BaseAdapter {

        final StickyListHeadersAdapter adapter;
        /** Per row: the item's position, or -(position + 1) for the header of that item's section. */
        private int[] rows = new int[0];

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                index();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                index();
                notifyDataSetInvalidated();
            }
        };

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
            index();
        }

        /**
         * Header rows are separate ListView rows here, so inherited calls such as setSelection or
         * getFirstVisiblePosition count them, unlike the library, which draws each header inside
         * its section's first item view and keeps positions equal to the adapter's.
         */
        private void index() {
            int count = adapter.getCount();
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    list.add(-(i + 1));
                }
                list.add(i);
            }
            rows = new int[list.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = list.get(i);
            }
        }

        boolean isHeader(int row) {
            return rows[row] < 0;
        }

        int itemAt(int row) {
            return rows[row] < 0 ? -rows[row] - 1 : rows[row];
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public Object getItem(int row) {
            return isHeader(row) ? null : adapter.getItem(itemAt(row));
        }

        @Override
        public long getItemId(int row) {
            return isHeader(row) ? adapter.getHeaderId(itemAt(row)) : adapter.getItemId(itemAt(row));
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            return isHeader(row) ? adapter.getViewTypeCount() : adapter.getItemViewType(itemAt(row));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            return isHeader(row) || adapter.isEnabled(itemAt(row));
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int item = itemAt(row);
            if (isHeader(row)) {
                return adapter.getHeaderView(item, convertView, parent);
            }
            FrameLayout frame = convertView != null ? (FrameLayout) convertView : new FrameLayout(getContext());
            View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
            View view = adapter.getView(item, old, frame);
            if (view != old) {
                frame.removeAllViews();
                frame.addView(view);
            }
            onBindItem(view, adapter.getHeaderId(item));
            return frame;
        }
    }
}
