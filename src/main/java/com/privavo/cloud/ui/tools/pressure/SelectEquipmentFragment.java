/*
 * Shows selectable equipment tiles for the pressure tool, keeps the chosen one in shared
 * preferences and reports it to a registered OnNext callback. onCreateView inflates the layout
 * once, restores the stored choice as a code of 2, 3 or 4, and gives one click listener to every
 * tile and the next button. Each click updates the selection, then passes the current code to
 * onNext and saves it. next() does the same on demand, but it needs onCreateView to have run first
 * because spt is created there.
 */
package com.privavo.cloud.ui.tools.pressure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;
import com.privavo.cloud.widget.EquipmentView;
import com.valvidor.tangguoyun.R;

public class SelectEquipmentFragment extends Fragment {

    EquipmentView equip_3, equip_4, equip_5;
    TextView equip_next;

    View rootView;

    int position;

    SharedPreferencesTool spt;

    Session session = Session.getSession();

    OnNext onNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across calls, so a later onCreateView only detaches it from its old
        // parent. Adding a view that still has a parent throws IllegalStateException.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(
                    R.layout.fragment_mp_select_equipment, container, false);

            equip_3 = (EquipmentView) rootView.findViewById(R.id.equip_3);
            equip_4 = (EquipmentView) rootView.findViewById(R.id.equip_4);
            equip_5 = (EquipmentView) rootView.findViewById(R.id.equip_5);

            // Both equip_5 and the next button start hidden, so only equip_3 and equip_4 can be
            // tapped unless other code shows them.
            equip_5.setVisibility(View.GONE);

            equip_next = (TextView) rootView.findViewById(R.id.equip_next);
            equip_next.setVisibility(View.GONE);

            spt = new SharedPreferencesTool(getActivity());

            // -1 means nothing was saved, and the switch below then leaves every tile unselected.
            // Stored codes 2, 3 and 4 map to equip_3, equip_4 and equip_5.
            position = spt.getInt("equipment_pressure_position", -1);

            equip_3.setOnClickListener(listener);
            equip_4.setOnClickListener(listener);
            equip_5.setOnClickListener(listener);
            equip_next.setOnClickListener(listener);

            if(position!=-1){
                switch (position){
                    case 2:
                        equip_3.setSelected(true);
                        equip_4.setSelected(false);
                        equip_5.setSelected(false);
                        break;
                    case 3:
                        equip_3.setSelected(false);
                        equip_4.setSelected(true);
                        equip_5.setSelected(false);
                        break;
                    case 4:
                        equip_3.setSelected(false);
                        equip_4.setSelected(false);
                        equip_5.setSelected(true);
                        break;
                }
            }
        }
        return rootView;
    }
  View.OnClickListener listener=new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Each code is one less than the number in the view name, so tapping equip_4 stores 3.
          // The block after the switch runs for every click, so a tile tap is reported and saved
          // at once. With no OnNext set, nothing is saved.
          switch (v.getId()) {
              case R.id.equip_3:
                  equip_3.setSelected(true);
                  equip_4.setSelected(false);
                  equip_5.setSelected(false);
                  position = 2;
                  break;
              case R.id.equip_4:
                  equip_3.setSelected(false);
                  equip_4.setSelected(true);
                  equip_5.setSelected(false);
                  position = 3;
                  break;
              case R.id.equip_5:
                  equip_3.setSelected(false);
                  equip_4.setSelected(false);
                  equip_5.setSelected(true);
                  position = 4;
                  break;
              case R.id.equip_next:
                  if (onNext != null) {
                      onNext.onNext(position);
                      spt.putInt("equipment_pressure_position", position);
                  }
                  break;
          }
          if (onNext != null) {
              onNext.onNext(position);
              spt.putInt("equipment_pressure_position", position);
          }
      }
  };

    public void setOnNext(OnNext onNext) {
        this.onNext = onNext;
    }

    public interface OnNext {
        public void onNext(int position);
    }

    /**
     * Reports and saves the current code without a click. If nothing was saved or tapped, this
     * passes -1.
     */
    public void next() {
        if (onNext != null) {
            onNext.onNext(position);
            spt.putInt("equipment_pressure_position", position);
        }
    }
}
