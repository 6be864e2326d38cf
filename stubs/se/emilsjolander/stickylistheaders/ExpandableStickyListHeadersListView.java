// Stand-in for StickyListHeaders' expandable list view (the served AAR needs the library's own R): a
// header tap can fold its section away; the items on screen are folded or unfolded by the
// animation executor, and items bound later are shown or hidden by their section's state.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

    public interface IAnimationExecutor {
        void executeAnim(View target, int animType);
    }

    public static final int ANIMATION_EXPAND = 0;
    public static final int ANIMATION_COLLAPSE = 1;

    private final Set<Long> collapsed = new HashSet<Long>();
    private IAnimationExecutor animExecutor;

    public ExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimExecutor(IAnimationExecutor executor) {
        animExecutor = executor;
    }

    public boolean isHeaderCollapsed(long headerId) {
        return collapsed.contains(headerId);
    }

    public void expand(long headerId) {
        if (collapsed.remove(headerId)) {
            animate(headerId, ANIMATION_EXPAND);
        }
    }

    public void collapse(long headerId) {
        if (collapsed.add(headerId)) {
            animate(headerId, ANIMATION_COLLAPSE);
        }
    }

    private void animate(long headerId, int type) {
        for (View item : visibleItems(headerId)) {
            if (animExecutor != null) {
                animExecutor.executeAnim(item, type);
            } else {
                item.setVisibility(type == ANIMATION_EXPAND ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onBindItem(View itemView, long headerId) {
        itemView.setVisibility(collapsed.contains(headerId) ? View.GONE : View.VISIBLE);
    }
}
