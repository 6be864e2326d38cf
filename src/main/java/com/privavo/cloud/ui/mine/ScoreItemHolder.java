package com.privavo.cloud.ui.mine;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view references for ScoreActivity's list, kept as the row's tag.
 */
public class ScoreItemHolder {
    public ImageView icon;
    public TextView title;
    public TextView detail;
    public Button leftButton;
    public Button rightButton;
}
