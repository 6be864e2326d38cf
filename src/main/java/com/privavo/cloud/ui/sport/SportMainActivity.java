/*
 * Shows today's steps, distance, calories and sport entries, with a ring that fills toward a daily
 * step target. On resume it fetches the target and ranking, then today's records and pedometer
 * data. It then starts a background thread that fills the ring in 50 timed steps and posts
 * messages to handler, which updates the text and colors. While the screen is visible, a broadcast
 * receiver passes live step, calorie and distance values to updateHandler, which redraws the ring
 * at once. Step totals are saved to preferences and uploaded when the screen stops or sport ends.
 * Results from the add, edit and target screens patch the list and the totals.
 */
package com.privavo.cloud.ui.sport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelAdapter;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.net.GetSportRecordsResponse;
import com.privavo.cloud.net.GetWalkExceptAndRankResponse;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.ui.PreLoginActivity;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.util.UnitUtil;
import com.privavo.cloud.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SportMainActivity extends CloudBaseActivity {
    /**
     * Today's sport entries; loadRecords replaces the list from the server, while onActivityResult
     * and the delete dialog change it in place, and recalculateTotalCalories sums it.
     */
    List<SportRecord> sportRecords;
    SportRecordItemView recordItemView;
    private TextView calorieText;
    TextView stepsText;
    TextView distanceText;
    ModelAdapter<SportRecord> recordAdapter;
    private ListView recordList;
    Button toggleButton;
    RoundProgressBar progressBar;
    Animation animation;
    LinearLayout rankingLayout;
    TextView rankingText;
    private RelativeLayout progressLayout;
    private RelativeLayout targetLayout;
    TextView summaryText;
    ImageView trophyImage;
    /**
     * The single pedometer reading this screen shows and uploads; applyPedometerRecord copies
     * values into it and updateHandler changes it live, but the instance itself is never swapped
     * after onCreate.
     */
    PedometerRecord pedometerRecord;
    int totalCalories = 0;

    private RelativeLayout topLayout;
    /**
     * Per-step share of the eased animation, filled by computeIncrements; its 50 entries add up to
     * 1, so 50 steps of increments[i] * progressPercent end at progressPercent.
     */
    private float[] increments = new float[50];
    /**
     * Evenly spaced animation times from 0.02 to 1, one for each of the 50 frames.
     */
    private float[] fractions = new float[]{0.02f, 0.04f, 0.06f, 0.08f, 0.1f, 0.12f, 0.14f, 0.16f, 0.18f, 0.2f, 0.22f,
            0.24f, 0.26f, 0.28f, 0.30f, 0.32f, 0.34f, 0.36f, 0.38f, 0.4f, 0.42f, 0.44f, 0.46f, 0.48f, 0.50f, 0.52f,
            0.54f, 0.56f, 0.58f, 0.6f, 0.62f, 0.64f, 0.66f, 0.68f, 0.7f, 0.72f, 0.74f, 0.76f, 0.78f, 0.80f, 0.82f,
            0.84f, 0.86f, 0.88f, 0.90f, 0.92f, 0.94f, 0.96f, 0.98f, 1f};
    private float animatedProgress = 0; // 记录动画进行到多少

    private int baseColor = 0xFF14C8A5; // RGB:20,200,165
    /**
     * Green and blue channels of the ring color, moved from the blue start toward green as the
     * animation advances; resetDisplay restores these starting values.
     */
    private float greenValue = 154;
    private float blueValue = 243;

    TextView targetText;
    float progressPercent = 0f;
    /**
     * Read once when the activity is constructed; refreshData and the target-screen result
     * overwrite it later.
     */
    int stepTarget = PreferenceHelper.getInstance().getInt("step_target", 5000);
    String ranking = "";
    /**
     * Step number shown during the animation; it climbs by stepIncrement each frame and is set to
     * stepCount at the end.
     */
    int displayedSteps = 0;
    private int stepIncrement = 0;
    private int displayedCalories = 0;

    /**
     * Set only after the target screen returns, so the next onResume replays the animation with
     * the new target instead of reloading everything.
     */
    private boolean pendingRefresh = false;

    private Thread animationThread;

    /**
     * Static, so the latest step count and the running state are shared by every instance of this
     * screen and survive recreating it.
     */
    static int stepCount = 0;
    static boolean running;

    /**
     * Runs on the main thread and takes UI updates posted from the animation thread and from
     * network callbacks: 1 shows the ranking banner and the rice-bowl summary, 2 shows
     * displayedSteps, 3 refreshes the summary, 4 shows the goal-reached look, 5 the not-reached
     * look, 6 only the ranking banner.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A score of 0.0 is shown as "0"; any other score keeps its decimal form, such as
            // "1.0" or "1.5".
            String bowl = "" + computeCalorieScore();
            if ("0.0".equals(bowl)) {
                bowl = "0";
            } else {
                bowl = "" + computeCalorieScore();
            }
            switch (msg.what) {
                case 1:
                    rankingLayout.setVisibility(View.VISIBLE);
                    rankingText.setText(ranking);
                    animation = AnimationUtils.loadAnimation(SportMainActivity.this, R.anim.from_top_to_up);
                    rankingLayout.startAnimation(animation);
                    summaryText.setText("今日总共消耗了" + bowl + "碗米饭的热量！");
                    break;
                case 2:
                    stepsText.setText("" + displayedSteps);
                    break;
                case 3:
                    summaryText.setText("今日总共消耗了" + bowl + "碗米饭的热量！");
                    break;
                case 4:
                    trophyImage.setVisibility(View.VISIBLE);
                    progressBar.setRoundProgressColor(Color.rgb(20, 200, 165));
                    stepsText.setTextColor(Color.rgb(20, 200, 165));
                    distanceText.setTextColor(Color.rgb(20, 200, 165));
                    break;
                case 5:
                    trophyImage.setVisibility(View.INVISIBLE);
                    stepsText.setTextColor(Color.rgb(21, 154, 243));
                    distanceText.setTextColor(Color.rgb(21, 154, 243));
                    break;
                case 6:
                    rankingLayout.setVisibility(View.VISIBLE);
                    rankingText.setText(ranking);
                    animation = AnimationUtils.loadAnimation(SportMainActivity.this, R.anim.from_top_to_up);
                    rankingLayout.startAnimation(animation);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sport);
        sportRecords = new ArrayList<>();
        // The record must exist before initViews, which hands it to recordItemView.
        initPedometerRecord();
        initViews();
        // Must come after initViews, since it reads topLayout and progressLayout that initViews
        // assigns.
        resizeViews();
        // Fills increments before any animation can start from onResume.
        computeIncrements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the previous animation state so the ring and step count animate from zero each
        // time the screen returns.
        resetDisplay();
        refreshData();
    }

    /**
     * Turns the 50 evenly spaced times into per-frame deltas of the accelerate-decelerate curve:
     * the first entry is the curve value at 0.02, and each later entry is the curve at
     * fractions[i] minus the curve at fractions[i-1]. The deltas are small at both ends and
     * largest in the middle, so the ring eases in and out.
     */
    public void computeIncrements() {
        AccelerateDecelerateInterpolator inter = new AccelerateDecelerateInterpolator();
        for (int i = 0; i < fractions.length; i++) {
            if (i != 0) {
                increments[i] = inter.getInterpolation(fractions[i])
                        - inter.getInterpolation(fractions[i - 1]);
            } else {
                increments[i] = inter.getInterpolation(fractions[i]);
            }
        }
    }

    /**
     * Sizes the progress ring as a square half the screen width, and gives the top and progress
     * areas that same height, with the top area spanning the full width.
     */
    private void resizeViews() {
        progressBar = (RoundProgressBar) findViewById(R.id.sport_progressBar);
        Display display = this.getWindowManager().getDefaultDisplay();
        RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarLayoutParams.height = (int) (display.getWidth() * 0.5);
        progressBarLayoutParams.width = (int) (display.getWidth() * 0.5);
        progressBar.setLayoutParams(progressBarLayoutParams);

        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParams.height = (int) (display.getWidth() * 0.5);
        topLayoutParams.width = display.getWidth();
        topLayout.setLayoutParams(topLayoutParams);

        RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        progressLayoutParams.height = (int) (display.getWidth() * 0.5);
        progressLayout.setLayoutParams(progressLayoutParams);
    }

    /**
     * 启动动画的方法，
     */
    final void startProgressAnimation() {
        // The animation sleeps between frames, so it runs off the main thread; onStop interrupts
        // and joins this thread.
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                animateProgress();
            }
        });
        animationThread.start();

    }

    /**
     * 根据计算的速度进行动画执行，以及根据进度来给予不同的颜色
     */
    final void animateProgress() {
        // 50 frames of 50 ms each, about 2.5 seconds in all.
        for (int i = 0; i < increments.length; i++) {
            // Adds this frame's eased share of the target percent; after every frame the total
            // equals progressPercent, for example 40 for 2000 of 5000 steps.
            animatedProgress += increments[i] * progressPercent;
            progressBar.setProgress(animatedProgress);
            // The color shifts only while the frame position is below the reached fraction. At 40%
            // that covers frames 0 to 19, so green rises by 20 × 0.92 to about 172 and blue falls
            // by 20 × 1.46 to about 213. At 100% or more all 50 frames shift, reaching about 200
            // and 170.
            if ((float) i / increments.length < progressPercent / 100) {
                greenValue += 0.92;
                blueValue += -1.46;
                progressBar.setRoundProgressColor(Color.rgb(21, (int) greenValue, (int) blueValue));
            }
            // Counts the number up only for the first stepCount frames, so a tiny count like 10
            // rises by 1 for ten frames. For 1234 steps the increment is 24, so the number reaches
            // 1200 and is then corrected to 1234 below.
            if (i < stepCount) {
                displayedSteps += stepIncrement;
                handler.sendEmptyMessage(2);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption from onStop ends the loop at once, skipping the final color and
                // step messages.
                return;
            }
        }
        if (progressPercent >= 100) {
            handler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessage(5);
        }
        // Integer division in the per-frame increment can leave the shown count short, so it is
        // set to the exact value here.
        displayedSteps = stepCount;
        handler.sendEmptyMessage(2);
    }

    /**
     * Used for live step broadcasts: it sets the ring straight to progressPercent with no
     * animation. It turns the ring green with the trophy at 100% or more, and up to 100% it picks
     * a color from the percent, so 50% gives green 154+23 and blue 243-36.
     */
    final void updateProgressView() {
        progressBar.setProgress(progressPercent);
        if (progressPercent >= 100) {
            handler.sendEmptyMessage(4);
        }
        if (progressPercent <= 100) {
            greenValue += 0.92;
            blueValue += -1.46;
            progressBar.setRoundProgressColor(Color.rgb(21, 154 + (int) (progressPercent / 2 * 0.92), 243 - (int) (progressPercent / 2 * 1.46)));
        }
    }

    /**
     * Splits the step count over the 50 frames with integer division, with a floor of 1 so counts
     * under 50 still advance one step per frame.
     */
    final void computeStepIncrement() {
        if (stepCount / increments.length < 1) {
            stepIncrement = 1;
        } else {
            stepIncrement = stepCount / increments.length;
        }
    }

    /**
     * Expresses calories as bowls of rice in half-bowl units of segmentCount/2 = 58 calories,
     * rounded up, and gives 0 below 30 calories. For example, 100 calories is one full unit plus a
     * remainder of 42, which counts as a second unit, giving 1.0 bowl.
     */
    final double computeCalorieScore() {
        double score = 0;
        if (displayedCalories >= 30) {
            int inc = displayedCalories / (segmentCount / 2);
            int remain = displayedCalories % (segmentCount / 2);
            if (remain > 0) {
                inc++;
            }
            score = 0.5 * inc;
        }
        return score;
    }

    private void refreshData() {
        // After a target change only the percent has changed, so the existing stepCount is
        // animated again without another network call.
        if (pendingRefresh) {
            pendingRefresh = false;
            computeStepIncrement();

            startProgressAnimation();
        } else {
            if (SessionManager.getInstance().isLoggedIn()) {
                SportRequest.getSportBeatPercent(new OnResult() {
                    @Override
                    public void onResult(int statusCode, String statusMessage, Map<String, Object> resultData) {
                        // A missing or non-positive expected value from the server falls back to a
                        // 5000-step target; on any failure the target is also 5000, and records
                        // are loaded either way.
                        if (statusCode == 200) {
                            GetWalkExceptAndRankResponse sportBeatPercentResponse = (GetWalkExceptAndRankResponse) resultData.get("EXTRA_DATA");
                            ranking = sportBeatPercentResponse.ranking;
                            if(sportBeatPercentResponse.except<=0){
                                stepTarget = 5000;
                            }else{
                                stepTarget = sportBeatPercentResponse.except;
                            }
                            handler.sendEmptyMessage(1);
                            targetText.setText(stepTarget+"");
                        }else{
                            stepTarget = 5000;
                            targetText.setText(stepTarget+"");
                        }
                        reload();
                    }
                });
            } else {
                stepTarget = 5000;
                targetText.setText(stepTarget+"");
                reload();
            }
        }
    }

    final void reload() {
        loadRecords();
    }

    /**
     * Gets today's records and pedometer reading, applies them, and then always starts the
     * animation; the stored local reading is used only if it is dated today.
     */
    private void loadRecords() {
        if (SessionManager.getInstance().isLoggedIn()) {

            SportRequest.getSportRecords(DateTimeUtils.todayStart(), DateTimeUtils.todayEnd(), new OnResult() {
                @Override
                public void onResult(int statusCode, String statusMessage, Map<String, Object> resultData) {
                    if (statusCode == 200) {
                        GetSportRecordsResponse response = (GetSportRecordsResponse) resultData.get("EXTRA_DATA");
                        if (response != null) {
                            sportRecords = response.getSport_records()==null?new ArrayList<SportRecord>(): response.getSport_records();
                            PedometerRecord pedometerRecord2 = PreferenceHelper.getInstance().getPedometerRecord();
                            PedometerRecord pedometerRecord3 = new PedometerRecord();
                            // The stored reading counts only if it is from today; otherwise an
                            // empty record with no steps competes with the server value.
                            if(pedometerRecord2!=null&&DateTimeUtils.isSameDay(DateTime.now(), new DateTime(pedometerRecord2.getDate()))){
                                 pedometerRecord3 =pedometerRecord2;
                            }

                            if (response.getPedometer() != null && response.getPedometer().size() > 0 ) {

                                PedometerRecord pedometerRecord = response.getPedometer().get(0);
                                // Uses whichever of the stored reading and the server's first
                                // reading has more steps, so steps counted locally but not yet
                                // uploaded are not lost.
                                applyPedometerRecord(pedometerRecord3.getSteps() > pedometerRecord.getSteps() ? pedometerRecord3 : pedometerRecord);

                            } else {
                                applyPedometerRecord(pedometerRecord3);
                            }
                            recalculateTotalCalories();
                            recordAdapter.setItems(sportRecords);

                        }
                    } else {
                        // On failure the screen still shows today's stored reading if there is
                        // one.
                        ToastUtils.showShortToast(statusMessage);
                        PedometerRecord pedometerRecord = PreferenceHelper.getInstance().getPedometerRecord();
                        if(pedometerRecord!=null&&DateTimeUtils.isSameDay(DateTime.now(), new DateTime(pedometerRecord.getDate()))){
                            applyPedometerRecord(pedometerRecord);
                        }
                    }
                    computeStepIncrement();
                    startProgressAnimation();
                }
            });
        } else {
            PedometerRecord pedometerRecord = PreferenceHelper.getInstance().getPedometerRecord();
            if(pedometerRecord!=null&&DateTimeUtils.isSameDay(DateTime.now(), new DateTime(pedometerRecord.getDate()))){
                applyPedometerRecord(pedometerRecord);
            }
            computeStepIncrement();
            startProgressAnimation();
        }


    }

    /**
     * Copies steps and calories into the shared record and derives distance as 0.65 m per step, so
     * 2000 steps show 1.3 km. It also sets stepCount and the percent against the current target
     * (2500 of 5000 gives 50) and saves the result to preferences with the current time.
     */
    private void applyPedometerRecord(PedometerRecord pedometerRecord) {
        this.pedometerRecord.setCalories(pedometerRecord.getCalories());
        this.pedometerRecord.setSteps(pedometerRecord.getSteps());
        this.pedometerRecord.setDistance(0.65f * pedometerRecord.getSteps());
        recordItemView.setModel(this.pedometerRecord);
        stepCount = this.pedometerRecord.getSteps();
        progressPercent = (float) this.pedometerRecord.getSteps() / stepTarget * 100;
        distanceText.setText(""+ UnitUtil.format((this.pedometerRecord.getDistance() / 1000)));
        LogUtil.d("testOriginValue","step:"+ this.pedometerRecord.getSteps() +" calories:"+ this.pedometerRecord.getCalories() + " distance:"+ this.pedometerRecord.getDistance());
        PreferenceHelper.getInstance().savePedometerRecord(this.pedometerRecord.getSteps(),this.pedometerRecord.getCalories(),this.pedometerRecord.getDistance(), DateTime.now());
        recalculateTotalCalories();
    }

    /**
     * Total calories are every sport entry plus the pedometer's calories; the total updates the
     * calorie text, the summary and displayedCalories.
     */
    final void recalculateTotalCalories() {
        totalCalories = 0;
        for (int i = 0; i < sportRecords.size(); i++) {
            totalCalories += sportRecords.get(i).getCalories();
        }
        totalCalories = totalCalories + pedometerRecord.getCalories();
        updateCalorieText();
    }

    private void initPedometerRecord() {
        pedometerRecord = new PedometerRecord();
    }

    /**
     * Half of this, 58 calories, is one half-bowl unit in computeCalorieScore.
     */
    final private int segmentCount = 116;

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = createStepFilter();
        // Paired with unregisterReceiver in onStop, so live step updates reach this screen only
        // while it is started.
        registerReceiver(stepReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(stepReceiver);
        // Stops the animation thread and waits for it to end, so no frame touches the views after
        // the screen stops.
        if (animationThread != null) {
            animationThread.interrupt();
            try {
                animationThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            animationThread = null;
        }
        resetDisplay();

        // Uploads a non-zero step count each time the screen stops.
        if(pedometerRecord.getSteps()>0){
            SportRequest.updatePedometerRecord(pedometerRecord.getSteps(), pedometerRecord.getCalories(), DateTime.now(), null);
        }
    }

    /**
     * Restores the starting state for the next animation: blue color channels, zero progress and
     * shown steps, the trophy hidden and blue text.
     */
    private void resetDisplay() {
        greenValue = 154;
        blueValue = 243;
        animatedProgress = 0;
        displayedSteps = 0;
        trophyImage.setVisibility(View.INVISIBLE);
        stepsText.setTextColor(Color.rgb(21, 154, 243));
        distanceText.setTextColor(Color.rgb(21, 154, 243));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 comes from the add-entry screen; the entry is kept only if it is dated
            // today, and its calories are added to the running total.
            if (requestCode == 1) {
                SportRecord record = (SportRecord) intent.getSerializableExtra("EXTRA_DATA");
                if(DateTimeUtils.isSameDay(DateTime.now(), new DateTime(record.getDate()))){
                    sportRecords.add(record);
                    totalCalories += record.getCalories();
                    recordAdapter.setItems(sportRecords);
                    updateCalorieText();
                }

            } else if (requestCode == 2) {
                SportRecord record = (SportRecord) intent.getSerializableExtra("EXTRA_DATA");
                // An edited entry still dated today is updated in place; if its date moved to
                // another day it is removed by id from today's list, and totals are recalculated
                // in both cases.
                if(DateTimeUtils.isSameDay(DateTime.now(), new DateTime(record.getDate()))){
                    updateSportRecord(record);
                    recalculateTotalCalories();
                    recordAdapter.setItems(sportRecords);
                }else{
                    for (int i = 0; i < sportRecords.size(); i++) {
                        if (sportRecords.get(i).getId() == record.getId()) {
                            sportRecords.remove(i);
                            break;
                        }
                    }
                    recalculateTotalCalories();
                    recordAdapter.setItems(sportRecords);
                }


            } else if (requestCode == 3) {
                // Request 3 comes from the target screen: the saved target is reread and the
                // percent recomputed. pendingRefresh then makes the onResume that follows replay
                // only the animation.
                stepTarget = PreferenceHelper.getInstance().getInt("step_target", 5000);
                targetText.setText(stepTarget+"");
                progressPercent = (float) stepCount / stepTarget * 100;
                pendingRefresh = true;
            }
        }
    }

    /**
     * Finds the entry with the same id and copies the edited fields into it; nothing changes if no
     * entry matches.
     */
    private void updateSportRecord(SportRecord record) {
        for (int i = 0; i < sportRecords.size(); i++) {
            if (sportRecords.get(i).getId() == record.getId()) {
                sportRecords.get(i).setTypeId(record.getTypeId());
                sportRecords.get(i).setMemo(record.getMemo());
                sportRecords.get(i).setCalories(record.getCalories());
                sportRecords.get(i).setDuration(record.getDuration());
                sportRecords.get(i).setBegin_time(record.getBegin_time());
                sportRecords.get(i).setEnd_time(record.getEnd_time());
                sportRecords.get(i).setName(record.getName());
                break;
            }
        }
    }

    private void initViews() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navi);
        navigationBar.setTitle(R.string.steps);
        navigationBar.setRightText(getString(R.string.hint_sport_history));
        navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationBar.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getApplicationContext(), SportHistoryActivity.class));
                } else {
                    Intent loginIntent = new Intent(getApplicationContext(), PreLoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        recordItemView = (SportRecordItemView) findViewById(R.id.record_item);
        recordItemView.setModel(pedometerRecord);
        stepsText = (TextView) findViewById(R.id.step_text);
        distanceText = (TextView) findViewById(R.id.distance_text);
        calorieText = (TextView) findViewById(R.id.calorie_text);

        recordList = (ListView) findViewById(R.id.record_list);
        View emptyView = findViewById(R.id.empty_view);
        View recordButton = findViewById(R.id.recordButton);
        View shareButton = findViewById(R.id.shareButton);
        View resetButton = findViewById(R.id.resetButton);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        rankingLayout = (LinearLayout) findViewById(R.id.rankingLayout);
        rankingText = (TextView) findViewById(R.id.rankingText);
        toggleButton = (Button) findViewById(R.id.toggleButton);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        summaryText = (TextView) findViewById(R.id.summaryText);
        trophyImage = (ImageView) findViewById(R.id.trophyImage);
        targetLayout = (RelativeLayout) findViewById(R.id.targetLayout);
        targetText = (TextView) findViewById(R.id.targetText);
        // The reset control is hidden, so its listener below cannot be triggered from this layout.
        resetButton.setVisibility(View.GONE);

        recordList.setEmptyView(emptyView);

        recordAdapter = new ModelAdapter<>(getApplicationContext());
        // Delete buttons in list rows share one listener; each button's tag holds its row
        // position, which showDeleteDialog reads.
        recordAdapter.setClickListener(R.id.deleteButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(v);
            }
        });
        recordList.setAdapter(recordAdapter);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSportEvent();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ShareSportRecordActivity.class));
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CloudApplication.getInstance().stepService != null) {
                    CloudApplication.getInstance().stepService.resetCounters();
                }
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping ends the session and, when logged in, fetches the ranking again for
                // message 6, which shows only the banner. Starting binds the step service and
                // flips the shared running flag.
                if (running) {
                    stopSport();
                    if(SessionManager.getInstance().isLoggedIn()){
                        SportRequest.getSportBeatPercent(new OnResult() {
                            @Override
                            public void onResult(int statusCode, String statusMessage, Map<String, Object> resultData) {
                                if (statusCode == 200) {
                                    GetWalkExceptAndRankResponse sportBeatPercentResponse = (GetWalkExceptAndRankResponse) resultData.get("EXTRA_DATA");
                                    ranking = sportBeatPercentResponse.ranking;
                                    handler.sendEmptyMessage(6);
                                }
                            }
                        });
                    }
                } else {
                    CloudApplication.getInstance().bindStepService();
                    toggleButton.setText(R.string.sport_is_underway);
                    toggleButton.setSelected(true);
                    running = !running;
                }
            }
        });

        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Changing the target needs a login; the result comes back as request 3.
                if (SessionManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getApplication(), SportSetTargetActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    Intent loginIntent = new Intent(getApplicationContext(), PreLoginActivity.class);
                    startActivity(loginIntent);
                }

            }
        });
    }

    /**
     * Ends a step session: clears the display, unbinds the step service, flips the shared running
     * flag back, and uploads the count if any steps were taken.
     */
    final void stopSport() {
        resetDisplay();
        CloudApplication.getInstance().unbindStepService();
        toggleButton.setText(R.string.sport_start);
        toggleButton.setSelected(false);
        running = !running;


        if(pedometerRecord.getSteps()>0){
            SportRequest.updatePedometerRecord(pedometerRecord.getSteps(), pedometerRecord.getCalories(), DateTime.now(), null);
        }

    }

    /**
     * Adding an entry needs a login; the new entry comes back as request 1.
     */
    final void openSportEvent() {
        if (SessionManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getApplication(), SportEventActivity.class);
            startActivityForResult(intent, 1);
        } else {
            Intent loginIntent = new Intent(getApplicationContext(), PreLoginActivity.class);
            startActivity(loginIntent);
        }
    }

    private void showDeleteDialog(View v) {
        // The row position comes from the button's tag; the record and position are captured now
        // and used after the delete succeeds.
        int index = Integer.parseInt(v.getTag().toString());
        final SportRecord record = recordAdapter.getItem(index);

        final int position = index;
        final CustomDialog dialog = new CustomDialog(this);
        dialog.applyStyle(DialogButtonStyle.POSITIVE_AND_NEGATIVE);
        dialog.setTitleText("确认要删除本条记录吗?");
        dialog.setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.privavo.cloud.util.LoadingDialog.show(SportMainActivity.this, "正在删除运动记录");
                dialog.dismiss();

                SportRequest.deleteSportRecord(record.getId(), new OnResult() {
                    @Override
                    public void onResult(int statusCode, String statusMessage, Map<String, Object> resultData) {
                        com.privavo.cloud.util.LoadingDialog.dismiss();
                        if (statusCode == 200) {
                            // Removes by the captured position and subtracts that entry's
                            // calories, so the total stays equal to the sum without a full
                            // recalculation.
                            sportRecords.remove(position);
                            totalCalories -= record.getCalories();
                            recordAdapter.setItems(sportRecords);
                            updateCalorieText();
                        } else {
                            ToastUtils.showShortToast("删除失败");
                        }
                    }
                });

            }

        });
        dialog.show();

    }

    /**
     * The three broadcast actions carrying live distance, calorie and step values.
     */
    private IntentFilter createStepFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_detector_of_distance");
        filter.addAction("action_detector_of_calori");
        filter.addAction("action_detector_of_step");
        return filter;
    }

    /**
     * Shows the total, copies it into displayedCalories for the rice-bowl score, and asks handler
     * to refresh the summary.
     */
    final void updateCalorieText() {
        calorieText.setText("" + totalCalories);
        displayedCalories = totalCalories;
        handler.sendEmptyMessage(3);
    }

    /**
     * Forwards each broadcast value to updateHandler with its own message code: 1 distance, 2
     * calories, 3 steps. A missing extra is read as 1.
     */
    private final BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_detector_of_distance".equals(action)) {
                Message message = new Message();
                message.what = 1;
                message.obj = intent.getFloatExtra("extra_data", 1);
                updateHandler.sendMessage(message);
            } else if ("action_detector_of_calori".equals(action)) {
                Message message = new Message();
                message.what = 2;
                message.obj = intent.getIntExtra("extra_data", 1);
                updateHandler.sendMessage(message);
            } else if ("action_detector_of_step".equals(action)) {
                Message message = new Message();
                message.what = 3;
                message.obj = intent.getIntExtra("extra_data", 1);
                updateHandler.sendMessage(message);
            }
        }
    };

    /**
     * Applies live values: distance in meters is shown in km. Calories update the record and all
     * totals. Steps update stepCount and the percent, then redraw the ring directly through
     * updateProgressView.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    float distance = msg.obj == null ? 0f : Float.valueOf(msg.obj.toString());
                    pedometerRecord.setDistance(distance);
                    distanceText.setText(""+UnitUtil.format(distance/1000));
                    break;
                case 2:
                    int calories = msg.obj == null ? 0 : Integer.parseInt(msg.obj.toString());
                    pedometerRecord.setCalories(calories);
                    recordItemView.setModel(pedometerRecord);
                    recalculateTotalCalories();
                    updateCalorieText();
                    break;
                case 3:
                    int value = msg.obj == null ? 0 : Integer.parseInt(msg.obj.toString());
                    pedometerRecord.setSteps(value);
                    stepsText.setText("" + value);
                    stepCount = value;
                    progressPercent = (float) value / stepTarget * 100;
                    recordItemView.setModel(pedometerRecord);
                    updateProgressView();
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends an active session so the step service is unbound and the count uploaded before the
        // activity goes away.
        if (running) {
            stopSport();
        }
    }
}
