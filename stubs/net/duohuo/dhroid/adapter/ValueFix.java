// Stand-in for DHroid's net.duohuo.dhroid.adapter.ValueFix: formats a value for display by a
// format key, and names the image options for an image format key (the app's ValueFormatter
// implements it).
package net.duohuo.dhroid.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {
    Object fix(Object value, String format);

    DisplayImageOptions imageOptions(String format);
}
