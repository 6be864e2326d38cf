// Stand-in for DHroid's net.duohuo.dhroid.adapter.BeanAdapter: only its click-listener type, the
// one part of it the app uses (a listener for a view inside a list row).
package net.duohuo.dhroid.adapter;

import android.view.View;

public class BeanAdapter {
    public interface InViewClickListener {
        void OnClickListener(View clickView, View parentView, Integer position, Object data);
    }
}
