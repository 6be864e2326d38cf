/*
 * Message tab: a title bar with only a title, plus a chat history ChatFragment hosted as a child
 * in chat_history_container. A cached root view is reused across re-creations as in the other
 * tabs. On first creation it reuses a ChatFragment the child manager already holds, otherwise
 * creates one given the user's nickname as "myName". change and onResume both refresh the chat
 * fragment, and only while its isShow reports true.
 */
package com.privavo.cloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.activity.ChatFragment;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.valvidor.tangguoyun.R;

public class MessageFragment extends BaseFragment {
    LinearLayout container;
    ImageResource imageResource = ImageResource.instance();
    ChatFragment chatFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        session = Session.getSession();

        ViewHolder holder = new ViewHolder();
        holder.left = (ImageView) rootView.findViewById(R.id.left_image);
        holder.title = (TextView) rootView.findViewById(R.id.top_title);
        holder.right = (TextView) rootView.findViewById(com.valvidor.tangguoyun.R.id.right_text);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.container);
        holder.left.setVisibility(View.INVISIBLE);
        holder.right.setVisibility(View.INVISIBLE);
        holder.title.setText(getString(R.string.menu_message));

        // After a state restore the child manager already holds the chat fragment; reusing it
        // avoids adding a second one into the same container.
        Object restored = getChildFragmentManager().findFragmentById(R.id.chat_history_container);
        if (restored instanceof ChatFragment) {
            chatFragment = (ChatFragment) restored;
        } else {
            chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            // Expects a "USER" entry in the session; its nickname is passed to the chat fragment
            // as "myName".
            bundle.putString("myName", ((User) session.get("USER")).getNickname());
            chatFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.chat_history_container, chatFragment).commit();
        }

        return rootView;
    }

    /**
     * Refreshes the chat history on demand, with the same guard as onResume: no fragment yet, or
     * one not showing, means nothing happens.
     */
    public void change() {
        if (chatFragment != null) {
            if (chatFragment.isShow()) {
                chatFragment.refresh();
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (chatFragment != null) {
            if (chatFragment.isShow()) {
                chatFragment.refresh();
            }
        }
    }
}
