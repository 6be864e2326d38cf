/*
 * Shows the signed-in user's doctors as swipeable pages, one child page per doctor with a row of
 * dot indicators, or an add-doctor panel when there is no doctor or no user. The doctor list is
 * shared through the Session under "MY_DOCTOR": onCreateView seeds it, then fills it from the
 * network through onLoadMyDoctor or from the local database through getLocalData, and each path
 * ends in reset, which rebuilds the pager, the dots and the page state. The view holders are also
 * kept in the session under keys built from this.toString(), and reset and refresh read them back,
 * so onCreateView must run before either. onResume rebuilds when "MY_DOCTOR_CHANGE" is true and
 * runs the guide mask check.
 */
package com.privavo.cloud.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.database.DoctorHandler;
import com.privavo.cloud.database.MyTaskHandler;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.UiConfig;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.doctor.AddDoctorFragment;
import com.privavo.cloud.ui.doctor.DoctorSelectActivity;
import com.privavo.cloud.ui.doctor.MyDoctorFragment;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.util.ToastTool;
import com.privavo.cloud.widget.ParentViewPager;
import com.valvidor.tangguoyun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorFragment extends BaseFragment {

    ViewHolder holder;
    FragHolder fragHolder;


    /**
     * Read from the session entry "DoctorConfig" in onCreateView; only its navbar add-button
     * setting is used, to decide whether the title bar offers an add action.
     */
    UiConfig.DoctorChannel.MyDoctor config;

    /**
     * Groups the pager, add panel and child pages so they can be stored in the session and found
     * again by reset; the page list, adapter and page listener are created once and reused on
     * later rebuilds.
     */
    public static class FragHolder {
        public FragmentManager fm;
        public List<MyDoctorFragment> fragments;
        public FragmentPagerAdapter fragment_adapter;
        public View.OnClickListener addListener;
        public ViewPager.OnPageChangeListener changeListener;
        public AddDoctorFragment addFragment;
        public RelativeLayout layout;
        public ViewPager pager;

    }

    LinearLayout layout_flag;
    /**
     * Mirrors ParentViewPager.state: 0 with one or no doctor, 2 on the first page, 3 on the last
     * page and 1 in between; only reset and the page listener set it.
     */
    public static int State = 0;
    /**
     * One dot per doctor page; reset adds dots as needed but never removes them, and hides the
     * ones past the current count.
     */
    List<ImageView> flags = new ArrayList<ImageView>();

    /**
     * A non-200 code only shows the server message and leaves the list as it was. On success an
     * existing session list is emptied and refilled in place, so code holding that same list
     * object sees the new doctors; the result list is stored directly only when no entry exists.
     * Either way reset then redraws.
     */
    OnResult onLoadMyDoctor = new OnResult() {
        @Override
        public void onResult(int code, String message, Map<String, Object> resultData) {
            if (code != 200) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                if (session.get("MY_DOCTOR") != null) {
                    List<Doctor> doctors = (List<Doctor>) session.get("MY_DOCTOR");
                    doctors.removeAll(doctors);
                    doctors.addAll((List<Doctor>) resultData.get("doctors"));
                } else {
                    List<Doctor> doctors = (List<Doctor>) resultData.get("doctors");
                    session.put("MY_DOCTOR", doctors);
                }

                reset();
            }
        }
    };

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // and returned, skipping all setup below; holders and session entries from the first
        // creation stay in use.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_doctor, container, false);

        // root_tool belongs to the host activity, not this view; display waits for its width and
        // adds the mask fragment into it.
        root = getActivity().findViewById(R.id.root_tool);

        session = Session.getSession();
        config = (UiConfig.DoctorChannel.MyDoctor) session.get("DoctorConfig");
        holder = new ViewHolder();
        holder.left = (ImageView) rootView.findViewById(R.id.left_image);
        holder.title = (TextView) rootView.findViewById(R.id.top_title);
        holder.right = (TextView) rootView.findViewById(com.valvidor.tangguoyun.R.id.right_text);
        layout_flag = (LinearLayout) rootView.findViewById(R.id.layout_flag);
        holder.left.setVisibility(View.INVISIBLE);
        holder.title.setText(getString(R.string.top_my_doctor));
        // When shown, the add action opens DoctorSelectActivity; otherwise the right-hand text is
        // hidden.
        if (config.getAdd_mydoctor_button_at_navbar().isShow()) {
            holder.right.setText(getString(R.string.top_add));
            holder.right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DoctorSelectActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            holder.right.setVisibility(View.GONE);
        }
        fragHolder = new FragHolder();
        fragHolder.fm = getChildFragmentManager();
        fragHolder.addFragment = new AddDoctorFragment();
        fragHolder.layout = (RelativeLayout) rootView.findViewById(R.id.add_container);
        fragHolder.pager = (ViewPager) rootView.findViewById(R.id.doctor_container);

        // reset and refresh look these holders up by the same this.toString() keys, so they must
        // be stored before the reset call below.
        session.put(this.toString(), holder);
        session.put(this.toString() + "_frag", fragHolder);

        // Makes sure a list exists so the first reset shows the add panel until data arrives, and
        // so onLoadMyDoctor can refill this same object.
        if (session.get("MY_DOCTOR") == null) {
            List<Doctor> doctors = new ArrayList<Doctor>();
            session.put("MY_DOCTOR", doctors);
        }

        // Must exist before reset, which indexes and appends to it.
        fragHolder.fragments = new ArrayList<MyDoctorFragment>();

        reset();

        // A signed-in user gets a network load when connected and the local database otherwise;
        // with no user the add panel is shown at once, the same layout as reset's empty branch.
        if (session.get("USER") != null) {
            if (HttpHandler.isNetworkConnected(getActivity())) {
                DoctorRequest.loadMyDoctors(getResources(), onLoadMyDoctor);
            } else {
                getLocalData();
            }
        } else {
            fragHolder.layout.setVisibility(View.VISIBLE);
            fragHolder.pager.setVisibility(View.GONE);
            layout_flag.setVisibility(View.GONE);
            fragHolder.fm.beginTransaction().replace(R.id.add_container, fragHolder.addFragment).commit();
        }
        return rootView;
    }

    @Override
    public void refresh() {
        // Takes the holder from the session rather than the field, using the key stored in
        // onCreateView.
        ViewHolder holder = (ViewHolder) session.get(this.toString());

        holder.left.setVisibility(View.INVISIBLE);
        holder.right.setText(getString(R.string.top_add));
        holder.title.setText(getString(R.string.top_my_doctor));
    }

    /**
     * Acts only when "MY_DOCTOR_CHANGE" is true. Because onCreateView always stores a "MY_DOCTOR"
     * list, the reload branch runs only when that entry is absent from the session at resume time.
     */
    public void onResume() {
        super.onResume();
        if (session.get("MY_DOCTOR_CHANGE") != null) {
            boolean bool = (Boolean) session.get("MY_DOCTOR_CHANGE");
            if (bool) {
                if (session.get("MY_DOCTOR") != null) {
                    reset();
                } else {
                    if (session.get("USER") != null) {
                        if (HttpHandler.isNetworkConnected(getActivity())) {
                            DoctorRequest.loadMyDoctors(getResources(), onLoadMyDoctor);
                        } else {
                            getLocalData();
                        }
                    } else {
                        fragHolder.layout.setVisibility(View.VISIBLE);
                        fragHolder.pager.setVisibility(View.GONE);
                        layout_flag.setVisibility(View.GONE);
                        fragHolder.fm.beginTransaction().replace(R.id.add_container, fragHolder.addFragment).commit();
                    }
                }
            }
        }

        // Runs on every resume, whether or not the doctor list changed.
        judgeMasks();
    }

    /**
     * Uses two counters in the "mask" preferences: "doctor" counts mask showings on this page and
     * "maskNum" the total. Example: num 3 and doctor 0 writes doctor 1 and maskNum 4, requests the
     * guide tasks and shows the mask; on the next resume num is 4, so the guide request repeats
     * and no mask is shown. Once maskNum reaches 4 the request is made on every resume.
     */
    public void judgeMasks() {
        // Guide mask: shown once on this page; after four masks the newer-guide task is requested
        SharedPreferences sp = getActivity().getSharedPreferences("mask", Context.MODE_PRIVATE);
        int num = sp.getInt("maskNum", 0);
        int doctor = sp.getInt("doctor", 0);
        Log.d("doctor", doctor + "--" + num);
        if (num >= 4) {
            newerGuide();
            return;
        } else if (doctor <= 0) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("doctor", doctor + 1);
            edit.putInt("maskNum", num + 1);
            if (num + 1 >= 4) {
                newerGuide();
            }
            // commit writes synchronously, so the counters are saved before the mask is scheduled.
            edit.commit();
            display();
        }
    }

    private Fragment detailsAssertFragment;

    public void display() {
        // Wait until the root view has been laid out before adding the mask
        Handler mHandler=new Handler();
        // First check after 500 ms, then a recheck every 100 ms until root_tool reports a nonzero
        // width.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (root.getWidth()>0){
                    detailsAssertFragment = new MyJobDetailsAssertFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.root_tool,detailsAssertFragment).commit();
                }else {
                    mHandler.postDelayed(this,100L);
                }
            }
        },500L );
    }

    /**
     * Static, so that the fragment manager can make it again when the activity is restored; it
     * removes itself when tapped.
     */
    public static class MyJobDetailsAssertFragment extends Fragment {
        public void MyJobDetailsAssertFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the size comes from the explicit params matching the
            // container, root_tool.
            View view = inflater.inflate(R.layout.layout_mask_doctor, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    container.getWidth(), container.getHeight());
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().remove(MyJobDetailsAssertFragment.this).commit();
                }
            });
            return view;
        }
    }

    /**
     * Saves each returned task through MyTaskHandler.saveAndUpdate; the response code is not
     * checked. The toast shows only the last task's name and reward, and only when both are
     * non-null.
     */
    private void newerGuide() {
        UserRequest.newerGuide(getResources(), new OnResult() {
            @Override
            public void onResult(int code, String message, Map<String, Object> resultData) {
                if (resultData != null) {
                    List<Task> tasks = (List<Task>) resultData.get("tasks");
                    if (tasks != null) {
                        MyTaskHandler taskHandler = new MyTaskHandler(getActivity());
                        String name = null;
                        String reward = null;
                        for (int i = 0; i < tasks.size(); i++) {
                            taskHandler.saveAndUpdate(tasks.get(i));
                            name = tasks.get(i).getName();
                            reward = tasks.get(i).getReward();
                        }
                        if (name != null && reward != null) {
                            ToastTool.getToast(getActivity()).showTaskInfo(Gravity.CENTER, name, reward);
                        }
                    }
                }
            }
        });
    }

    /**
     * Detaches the adapter and listener and clears the pager before rebuilding from the session
     * list. Example: 3 doctors with 5 dots from an earlier rebuild leaves dots 0 to 2 visible with
     * dot 0 marked, hides dots 3 and 4, and reuses existing pages by handing each its doctor
     * through setDoctor.
     */
    public void reset() {
        fragHolder = (FragHolder) session.get(this.toString() + "_frag");
        final List<Doctor> doctors = (List<Doctor>) session.get("MY_DOCTOR");
        // Clearing the adapter first lets setAdapter below re-bind the same adapter instance so
        // the pager picks up the new count.
        fragHolder.pager.setAdapter(null);
        fragHolder.pager.setOnPageChangeListener(null);
        fragHolder.pager.removeAllViews();

        if (doctors != null && doctors.size() != 0) {

            fragHolder.layout.setVisibility(View.GONE);
            fragHolder.pager.setVisibility(View.VISIBLE);
            layout_flag.setVisibility(View.VISIBLE);
            int len = doctors.size();
            for (int j = 0; j < len; j++) {
                if (flags.size() > j) {
                    flags.get(j).setVisibility(View.VISIBLE);
                } else {
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setPadding(8, 0, 8, 0);
                    layout_flag.addView(imageView);
                    flags.add(imageView);
                }
                if (j == 0) {
                    flags.get(j).setImageResource(R.drawable.doctor_list_point_true);
                } else {
                    flags.get(j).setImageResource(R.drawable.doctor_list_point_false);
                }

                // Appends only when the page list is exactly j long, so it grows to the doctor
                // count and never shrinks; pages beyond the count are kept but not paged to.
                if (fragHolder.fragments.size() == j) {
                    MyDoctorFragment fragment = new MyDoctorFragment();
                    fragHolder.fragments.add(fragment);
                }
                fragHolder.fragments.get(j).setDoctor(this, doctors.get(j));
            }
            if (flags.size() > len) {
                int num = flags.size();
                for (int j = len; j < num; j++) {
                    flags.get(j).setVisibility(View.GONE);
                }
            }


            // Created once; getCount reads the doctors list seen on that first call, and getItem
            // returns the reused page for each position.
            if (fragHolder.fragment_adapter == null) {
                fragHolder.fragment_adapter = new
                        FragmentPagerAdapter(fragHolder.fm) {
                            @Override
                            public int getCount() {
                                return doctors.size();
                            }

                            @Override
                            public Fragment getItem(int position) {
                                return fragHolder.fragments.get(position);
                            }
                        };
            }
            fragHolder.pager.setAdapter(fragHolder.fragment_adapter);
            fragHolder.fragment_adapter.notifyDataSetChanged();
            fragHolder.pager.setCurrentItem(0);

            // Paging state is set only when there is something to swipe. Example with 3 doctors:
            // page 0 gives 2, page 1 gives 1, page 2 gives 3; with exactly 2 doctors page 1 is the
            // last and gives 3.
            if (doctors.size() > 1) {
                State = 2;
                ParentViewPager.state = 2;
                if (fragHolder.changeListener == null) {
                    fragHolder.changeListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {

                            // Loops over all dots, hidden ones included, marking only the selected
                            // position.
                            int len = flags.size();
                            for (int i = 0; i < len; i++) {
                                if (position == i) {
                                    flags.get(i).setImageResource(R.drawable.doctor_list_point_true);
                                } else {
                                    flags.get(i).setImageResource(R.drawable.doctor_list_point_false);
                                }
                            }

                            if (position == 0) {
                                ParentViewPager.state = 2;
                                State = 2;
                            } else if (position == fragHolder.pager.getAdapter().getCount() - 1) {
                                ParentViewPager.state = 3;
                                State = 3;
                            } else {
                                ParentViewPager.state = 1;
                                State = 1;
                            }
                        }

                        @Override
                        public void onPageScrolled(int position,
                                                   float positionOffset, int positionOffsetPixels) {
                            Log.d("DoctorFragment onPageScrolled", "Selected:" + position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int num) {
                            Log.d("DoctorFragment onPageScrollStateChanged", "Selected:" + num);
                        }
                    };

                }
                fragHolder.pager.setOnPageChangeListener(fragHolder.changeListener);
            } else {
                State = 0;
                ParentViewPager.state = 0;
            }

        } else {

            fragHolder.layout.setVisibility(View.VISIBLE);
            fragHolder.pager.setVisibility(View.GONE);
            layout_flag.setVisibility(View.GONE);
            fragHolder.fm.beginTransaction().replace(R.id.add_container, fragHolder.addFragment).commit();
            State = 0;
            ParentViewPager.state = 0;
        }

        // Clears the change flag after either branch so the next onResume does not rebuild again.
        session.put("MY_DOCTOR_CHANGE", false);
    }

    /**
     * Reads doctor ids from the user record, separated by "|". Example: "12|7" looks up doctors 12
     * and 7 in that order; a part that fails to parse, or a lookup that throws, is logged and
     * skipped. An empty value stores nothing and skips reset, so the previous pages stay.
     */
    public void getLocalData() {
        User user = (User) (session.get("USER"));
        if (!StringHandler.isEmpty(user.get_doctors())) {
            String[] ids = user.get_doctors().split("\\|");
            List<Doctor> doctors = new ArrayList<Doctor>();
            for (int i = 0; i < ids.length; i++) {
                try {
                    int id = Integer.parseInt(ids[i]);
                    Doctor doctor = DoctorHandler.getDoctor(id);
                    doctors.add(doctor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Replaces the session entry with a new list object rather than refilling the old one.
            session.put("MY_DOCTOR", doctors);
            reset();
        }
    }
}
