package com.privavo.cloud.ui.mine;

import com.privavo.cloud.models.Task;

/**
 * Told when the claim button of a task row is tapped.
 */
public interface TaskClickListener {
    void onClaim(Task task);
}
