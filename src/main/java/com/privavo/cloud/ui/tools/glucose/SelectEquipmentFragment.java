/*
 * Lets the user pick one of three equipment views, tagged 2, 4 and 7. The last choice is restored
 * from the preference "equipment_position", where -1 means none. A tap marks the tapped view
 * selected and clears the other two, reports the position to the EquipmentListener and stores it.
 * save reports and stores the current position again.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.widget.EquipmentView;

public class SelectEquipmentFragment extends CloudBaseFragment {

    EquipmentListener listener;
    View rootView;
    /**
     * Holds -1 until the user chooses or a stored choice is loaded, and keeps that -1 if save is
     * called before any choice.
     */
    int position;
    EquipmentView positionFourView;
    EquipmentView positionTwoView;
    EquipmentView positionSevenView;
    PreferenceHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built once and detached from its old parent on reuse, because a View can
        // have only one parent.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.glucose_select_view, container, false);
            prefs = new PreferenceHelper(getActivity());
            position = prefs.getInt("equipment_position",-1);

            positionFourView = (EquipmentView) rootView.findViewById(R.id.position_four);
            positionTwoView = (EquipmentView) rootView.findViewById(R.id.position_two);
            positionSevenView = (EquipmentView) rootView.findViewById(R.id.position_seven);

            positionFourView.setOnClickListener(itemClickListener);
            positionTwoView.setOnClickListener(itemClickListener);
            positionSevenView.setOnClickListener(itemClickListener);

            // A stored value other than 2, 4 or 7 leaves all three views in their layout's default
            // selection state.
            if (position != -1) {
                switch (position) {
                    case 2:
                        positionTwoView.setSelected(true);
                        positionFourView.setSelected(false);
                        positionSevenView.setSelected(false);
                        break;
                    case 4:
                        positionFourView.setSelected(true);
                        positionTwoView.setSelected(false);
                        positionSevenView.setSelected(false);
                        break;
                    case 7:
                        positionSevenView.setSelected(true);
                        positionTwoView.setSelected(false);
                        positionFourView.setSelected(false);
                        break;
                }
            }
        }
        return rootView;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.position_four:
                    positionFourView.setSelected(true);
                    positionTwoView.setSelected(false);
                    positionSevenView.setSelected(false);
                    position = 4;
                    break;
                case R.id.position_two:
                    positionTwoView.setSelected(true);
                    positionFourView.setSelected(false);
                    positionSevenView.setSelected(false);
                    position = 2;
                    break;
                case R.id.position_seven:
                    positionSevenView.setSelected(true);
                    positionFourView.setSelected(false);
                    positionTwoView.setSelected(false);
                    position = 7;
                    break;
            }
            // The position is saved only when a listener is set, so without one a tap changes the
            // highlight but is not stored.
            if (listener != null) {
                listener.onEquipmentSelected(position);
                prefs.putInt("equipment_position", position);
            }
        }
    };

    public void setListener(EquipmentListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after onCreateView has run; before that positionTwoView is null.
     */
    public void setRemark(String remark) {
        positionTwoView.setRemark(remark);
    }

    /**
     * Reports and saves the current position, which may still be -1 if nothing was chosen; without
     * a listener it does nothing.
     */
    public void save() {
        if (listener != null) {
            listener.onEquipmentSelected(position);
            prefs.putInt("equipment_position", position);
        }
    }
}
