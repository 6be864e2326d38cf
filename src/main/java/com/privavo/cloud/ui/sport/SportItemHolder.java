/*
 * Caches a sport row's name view and keeps a reference to the owning SportTypeAdapter.
 */
package com.privavo.cloud.ui.sport;

import android.widget.TextView;

class SportItemHolder {
    final SportTypeAdapter adapter;
    TextView nameText;

    SportItemHolder(SportTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
