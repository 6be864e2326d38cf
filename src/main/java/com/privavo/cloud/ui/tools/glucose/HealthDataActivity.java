/*
 * Hosts the glucose screen's title bar and swaps one container between the calendar fragment and
 * DataCurveFragment. The right title button toggles between the two using showingCurve, and its
 * label names the view the next tap will show. On creation, a fragment already restored into the
 * container is reused instead of adding another.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.SessionManager;

public class HealthDataActivity extends CloudBaseActivity {

    ImageView backButton;

    TextView titleView;

    TextView switchTab;

    GlucoseDataCalendarFragment calendarFragment;

    DataCurveFragment curveFragment;

    /**
     * Taken during field initialisation, before onCreate runs.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();

    SessionManager user = SessionManager.getInstance();

    int currentTab = 0;

    /**
     * True while the calendar is showing, so the next tap switches to the curve. Each tap flips
     * it.
     */
    boolean showingCurve = true;

    View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_data);
        initViews();
    }

    public void initViews() {
        titleBar = findViewById(R.id.title_bar);
        backButton = (ImageView) findViewById(R.id.title_back_button);
        titleView = (TextView) findViewById(R.id.title_text);
        switchTab = (TextView) findViewById(R.id.title_right_button);
        bindClickListeners();

        titleView.setText("血糖数据");
        switchTab.setText("曲线图");

        // After recreation the fragment manager may already hold a fragment in the container.
        // Reusing it avoids stacking a second one on top.
        Fragment restored = fragmentManager.findFragmentById(R.id.replace_layout);
        if (restored instanceof DataCurveFragment) {
            curveFragment = (DataCurveFragment) restored;
            switchTab.setText("日历图");
            // The curve is showing, so the next tap must go back to the calendar.
            showingCurve = false;
            return;
        }
        if (restored instanceof GlucoseDataCalendarFragment) {
            calendarFragment = (GlucoseDataCalendarFragment) restored;
            return;
        }
        if (calendarFragment == null) {
            calendarFragment = new GlucoseDataCalendarFragment();
        }
        // Reached only when the container holds neither fragment, so the calendar is added as the
        // first view.
        fragmentManager.beginTransaction().add(R.id.replace_layout, calendarFragment).commit();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        switchTab.setOnClickListener(clickListener);
    }

    final void showCalendarTab() {
        if (calendarFragment == null) {
            calendarFragment = new GlucoseDataCalendarFragment();
        }
        // replace removes the curve fragment from the container. The same calendar instance is
        // reused across toggles.
        fragmentManager.beginTransaction().replace(R.id.replace_layout, calendarFragment).commit();
        switchTab.setText("曲线图");
        switchTab.setVisibility(View.VISIBLE);
        currentTab = 0;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back_button:
                    finish();
                    break;

                case R.id.title_right_button:
                    if (showingCurve) {
                        if (curveFragment == null) {
                            curveFragment = new DataCurveFragment();
                        }
                        // The curve fragment is created once and reused on later toggles.
                        fragmentManager.beginTransaction().replace(R.id.replace_layout, curveFragment).commit();
                        switchTab.setText("日历图");
                        showingCurve = !showingCurve;
                    } else {
                        showCalendarTab();
                        showingCurve = !showingCurve;
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
