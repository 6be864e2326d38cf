/*
 * Caches a sport header view's name text and keeps a reference to the owning SportTypeAdapter.
 */
package com.privavo.cloud.ui.sport;

import android.widget.TextView;

class SportTypeHolder {
    final SportTypeAdapter adapter;
    TextView nameText;

    SportTypeHolder(SportTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
