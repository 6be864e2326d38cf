/*
 * Binds a list of Task objects to layout_my_task_item rows, reusing recycled views, and passes
 * claim taps to the TaskClickListener given at construction.
 */
package com.privavo.cloud.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.cloud.models.Task;
import com.valvidor.tangguoyun.R;

import java.util.List;

/**
 * Task rows: name, reward, progress "already/need"; the daily sign-in's row also has a claim
 * button that is disabled once the task is done. Other rows are handled by their tap.
 */
public class TaskAdapter extends BaseAdapter {
    private final List<Task> tasks;
    private final TaskClickListener listener;
    private final LayoutInflater inflater;

    public TaskAdapter(Context context, List<Task> tasks, TaskClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_my_task_item, parent, false);
        }
        final Task task = tasks.get(position);
        // A task counts as done only when the counts match exactly: with already 3 and need 3, the
        // button reads 已完成 and is disabled.
        boolean done = task.getAlready() == task.getNeed();
        ((TextView) convertView.findViewById(R.id.my_item_title)).setText(task.getName());
        ((TextView) convertView.findViewById(R.id.my_item_gold)).setText(task.getReward());
        ((TextView) convertView.findViewById(R.id.my_item_progress)).setText(task.getAlready() + "/" + task.getNeed());
        Button claim = (Button) convertView.findViewById(R.id.bt_sign);
        claim.setText(done ? "已完成" : "领取");
        claim.setEnabled(!done);
        claim.setVisibility("daily_sign".equals(task.getJump()) ? View.VISIBLE : View.GONE);
        // A focusable button in a list row keeps the row from getting its own item clicks, so this
        // lets taps on the rest of the row reach the list.
        claim.setFocusable(false);
        // The listener is set on every bind because recycled views keep the old listener, which
        // would otherwise claim the task of an earlier position.
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClaim(task);
            }
        });
        return convertView;
    }
}
