/*
 * Shows a health data curve under three tabs that switch the data type the curve view draws. Types
 * 0, 1 and 2 match the tabs in order. The root view is inflated once and kept in a field. When the
 * fragment's view is recreated, that same view is detached from its old parent and returned, so
 * the selected tab and curve state survive.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.HealthCurveView;

public class DataCurveFragment extends CloudBaseFragment {

    View rootView;
    TextView firstTab;
    TextView secondTab;
    TextView thirdTab;
    HealthCurveView curveView;
    PreferenceHelper dataLoader;
    /**
     * Read once in onCreateView and used to turn the 5 dp tab padding into pixels.
     */
    float density;

    /**
     * Indexed by tab position, from 0 for the first tab to 2 for the third. Both arrays must keep
     * this order.
     */
    int[] selectedBackgrounds = new int[]{
          R.drawable.first_tab_selected, R.drawable.second_tab_selected, R.drawable.third_tab_selected
    };

    int[] unselectedBackgrounds = new int[]{
            R.drawable.first_tab_unselected,R.drawable.second_tab_unselected,R.drawable.third_tab_unselected
    };

    SessionManager healthDataManager = SessionManager.getInstance();

    /**
     * One listener serves all three tabs and tells them apart by view id. The clicked tab gets its
     * selected background and white text. The other two get their unselected background and the
     * 0xff159af3 text colour.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.health_data_tab_glu:
                    firstTab.setBackgroundResource(selectedBackgrounds[0]);
                    firstTab.setTextColor(Color.WHITE);
                    secondTab.setBackgroundResource(unselectedBackgrounds[1]);
                    secondTab.setTextColor(0xff159af3);
                    thirdTab.setBackgroundResource(unselectedBackgrounds[2]);
                    thirdTab.setTextColor(0xff159af3);
                    curveView.setDataType(0);
                    break;
                case R.id.health_data_tab_bd:
                    firstTab.setBackgroundResource(unselectedBackgrounds[0]);
                    firstTab.setTextColor(0xff159af3);
                    secondTab.setBackgroundResource(selectedBackgrounds[1]);
                    secondTab.setTextColor(Color.WHITE);
                    thirdTab.setBackgroundResource(unselectedBackgrounds[2]);
                    thirdTab.setTextColor(0xff159af3);
                    curveView.setDataType(1);
                    break;
                case R.id.health_data_tab_bp:
                    firstTab.setBackgroundResource(unselectedBackgrounds[0]);
                    firstTab.setTextColor(0xff159af3);
                    secondTab.setBackgroundResource(unselectedBackgrounds[1]);
                    secondTab.setTextColor(0xff159af3);
                    thirdTab.setBackgroundResource(selectedBackgrounds[2]);
                    thirdTab.setTextColor(Color.WHITE);
                    curveView.setDataType(2);
                    break;
            }
            // Padding is set again after the backgrounds change, because setBackgroundResource can
            // replace a view's padding with the drawable's own. At density 2.0 the top and bottom
            // padding become 10 px.
            firstTab.setPadding(0,(int)(density*5),0,(int)(5*density));
            secondTab.setPadding(0, (int) (density * 5), 0, (int) (5 * density));
            thirdTab.setPadding(0,(int)(density*5),0,(int)(5*density));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view that is still attached to the previous container must be removed first,
        // because a view can have only one parent.
        if(rootView!=null){
            if(rootView.getParent()!=null){
                ViewGroup parent = (ViewGroup)rootView.getParent();
                parent.removeView(rootView);
            }
            return rootView;
        }else{
            // Inflated without attaching, because the fragment framework adds the returned view to
            // the container itself.
            rootView = inflater.inflate(R.layout.fragment_device_data_curve,container,false);
            dataLoader = new PreferenceHelper(getActivity());
            density = getResources().getDisplayMetrics().density;
            firstTab = (TextView)rootView.findViewById(R.id.health_data_tab_glu);
            secondTab = (TextView)rootView.findViewById(R.id.health_data_tab_bd);
            thirdTab = (TextView)rootView.findViewById(R.id.health_data_tab_bp);
            curveView = (HealthCurveView)rootView.findViewById(R.id.health_data_curve_view);
            firstTab.setOnClickListener(tabClickListener);
            secondTab.setOnClickListener(tabClickListener);
            thirdTab.setOnClickListener(tabClickListener);
            // The curve starts on type 0 to match the first tab.
            curveView.setDataType(0);
            return rootView;
        }
    }

}
