/*
 * Hosts two doctor lists behind two tabs, swapping TangGuoTeamFragment and DoctorTeamFragment in
 * the R.id.main container. onCreateView wires up the tabs and the title bar and opens the first
 * tab, which also starts its load. onClick switches tabs and creates each child on first use, and
 * reload refreshes whichever children exist.
 */
package com.privavo.cloud.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.widget.NavigationBar;

/**
 * 团队
 */
public class TeamFragment extends BaseFragment implements View.OnClickListener {

	private TangGuoTeamFragment tangGuoFragment;
	private DoctorTeamFragment doctorFragment;
	private View tangGuoTab;
	private View doctorTab;
	private View tangGuoPanel;
	private View doctorPanel;
	private View tangGuoIndicator;
	private View doctorIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team, container,
                false);
        tangGuoTab = rootView.findViewById(R.id.tabTangguo);
        doctorTab = rootView.findViewById(R.id.tabDoctor);
        tangGuoPanel = rootView.findViewById(R.id.tangguo_list);

        doctorPanel = rootView.findViewById(R.id.doctor_list);
        tangGuoIndicator = rootView.findViewById(R.id.indicator_tangguo);
        doctorIndicator = rootView.findViewById(R.id.indicator_doctor);
        NavigationBar mTitleBar = (NavigationBar) rootView
                .findViewById(R.id.navigate_bar);


		tangGuoTab.setOnClickListener(this);
		doctorTab.setOnClickListener(this);
		mTitleBar.setTitle(getActivity().getApplication().getString(R.string.main_tab2));
		mTitleBar.setLeftButtonVisibility(false);
		mTitleBar.setRightButtonVisibility(false);
		showTangGuoTeam();

		return rootView;
	}
	
	/**
	 * Creates a fresh child on every view creation, replacing any earlier instance, and refreshes
	 * it at once. As in onClick, the indicator of the tab not shown is the one set selected.
	 */
	private void showTangGuoTeam() {
		tangGuoFragment = new TangGuoTeamFragment();
		showFragment(tangGuoFragment);
		tangGuoPanel.setVisibility(View.VISIBLE);
		doctorPanel.setVisibility(View.INVISIBLE);
		doctorIndicator.setSelected(true);
		tangGuoIndicator.setSelected(false);
		tangGuoFragment.refresh();
	}
	
	private synchronized void showFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// An already added fragment is only shown; otherwise replace removes whatever occupies
		// R.id.main, so one child is attached at a time.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.replace(R.id.main, fragment);
		}
		// commitAllowingStateLoss does not throw if the host state was already saved; the
		// transaction runs later on the main thread.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabTangguo:
			MobclickAgent.onEvent(CloudApplication.getInstance(), "CLICK_TANG_GUO_TEAM_FRAGMENT");
			// Reuses the existing child so its loaded list survives tab switches; unlike
			// showTangGuoTeam, this path starts no refresh.
			if (tangGuoFragment == null)
				tangGuoFragment = new TangGuoTeamFragment();
			showFragment(tangGuoFragment);
			tangGuoPanel.setVisibility(View.VISIBLE);
			doctorPanel.setVisibility(View.INVISIBLE);
			doctorIndicator.setSelected(true);
			tangGuoIndicator.setSelected(false);
		
			break;
		case R.id.tabDoctor:
			MobclickAgent.onEvent(CloudApplication.getInstance(), "CLICK_DOCTOR_TEAM_FRAGMENT");
			if (doctorFragment == null)
				doctorFragment = new DoctorTeamFragment();
			showFragment(doctorFragment);
			tangGuoPanel.setVisibility(View.INVISIBLE);
			doctorPanel.setVisibility(View.VISIBLE);
			doctorIndicator.setSelected(false);
			tangGuoIndicator.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void reload() {
		super.reload();
		// Either child may still be null if its tab was never opened.
		if (tangGuoFragment != null)
			tangGuoFragment.refresh();
		if (doctorFragment != null)
			doctorFragment.resetSearch();
	}

}
