/*
 * Shows today's step count and distance on a card and shares it as an image to a chosen social
 * platform through ShareSDK. onResume stamps today's date and reloads the stored pedometer record
 * when it belongs to today. Each platform button passes that platform's name to ShareSportTask.
 * share() sends the image at imagePath, so a path from newImagePath must be in place before it
 * runs. The image file is deleted on share error, on cancel, when a new path replaces it and on
 * destroy, but kept after a successful share.
 */
package com.privavo.cloud.ui.sport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.im.utils.ImageUtils2;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.util.UnitUtil;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ShareSportRecordActivity extends CloudBaseActivity implements View.OnClickListener {

    private TextView dateText;
    private TextView stepsText;
    private TextView distanceText;
    private View cardView;
    View shareContainer, footerView;

    /**
     * Besides the card text, these values feed the QZone title URL.
     */
    private int steps;
    private float distance;
    String tag = ShareSportRecordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_sport_record);
        initViews();
        initClickListeners();
    }

    private void initViews() {
        shareContainer = findViewById(R.id.share_container);
        dateText = (TextView) findViewById(R.id.date_text);
        stepsText = (TextView) findViewById(R.id.step_text);
        distanceText = (TextView) findViewById(R.id.distance_text);
        cardView = findViewById(R.id.card_view);
        footerView = findViewById(R.id.footer_container);
    }

    private void initClickListeners() {
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.share_to_friend_circle_button).setOnClickListener(this);
        findViewById(R.id.share_to_sina_weibo_button).setOnClickListener(this);
        findViewById(R.id.share_to_qq_qzone_button).setOnClickListener(this);
        findViewById(R.id.share_to_wechat_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dateText.setText(DateTime.now().toString("yyyy年M月d日"));
        refreshRecord();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.share_to_friend_circle_button:
                // Only the friend-circle target passes true for saving the image.
                shareTo(WechatMoments.NAME, true);
                break;
            case R.id.share_to_wechat_button:
                shareTo(Wechat.NAME, false);
                break;
            case R.id.share_to_sina_weibo_button:
                shareTo(SinaWeibo.NAME, false);
                break;
            case R.id.share_to_qq_qzone_button:
                shareTo(QZone.NAME, false);
                break;
        }
    }

    /**
     * Path of the single current share image, shared by newImagePath, the share callbacks and
     * onDestroy.
     */
    String imagePath;

    private void shareTo(String platformName, boolean isSaveImage) {
        new ShareSportTask(this, isSaveImage).execute(platformName);
    }

    final void share(final String platformName) {

        // The SDK is initialised before getPlatform is asked for the platform.
        ShareSDK.initSDK(getApplication());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setTitle("糖果云健康");
        sp.setText("糖果云健康");
        sp.setShareType(Platform.SHARE_IMAGE);
        // Only QZone gets a title URL, carrying today's date, steps and distance as query
        // parameters.
        if (platformName.equals(QZone.NAME)) {
            sp.setTitleUrl(CloudApplication.urlDomain+"/sports/share?date="+DateTime.now().toString("yyyy-MM-dd")+"&step="+steps+"&m="+distance);
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Unlike onError, this toast is shown without runOnUiThread.
                ToastUtils.showShortToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                System.out.println("************");
                LogUtil.logError(tag, "error id:" +i);
                // A failed share removes its image; the next share creates a fresh file through
                // newImagePath.
                File file = new File(imagePath);
                if(file.exists()){
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("分享失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                File file = new File(imagePath);
                if(file.exists()){
                    file.delete();
                }
            }
        });
        platform.share(sp);
    }

    /**
     * Deletes the previous image before naming the next one from the current time to the second,
     * so two calls in the same second yield the same name.
     */
    final String newImagePath() {
        if (StringUtils.isNotBlank(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        }
        imagePath = ImageUtils2.getImageDir() + "/" + DateTime.now().toString("yyyyMMddHHmmss") + ".jpg";

        return imagePath;
    }

    private void refreshRecord() {
        PedometerRecord pedometerRecord = PreferenceHelper.getInstance().getPedometerRecord();
        // A record from another day leaves steps, distance and both text views unchanged (0 and
        // layout text on first display).
        if (pedometerRecord != null && DateTimeUtils.isSameDay(DateTime.now(), new DateTime(pedometerRecord.getDate()))) {
            steps = pedometerRecord.getSteps();
            // The stored distance is in metres: 3456 becomes 3.456 km before UnitUtil formats it.
            distance = UnitUtil.formatKilometers(pedometerRecord.getDistance() / 1000.0F);
            stepsText.setText(steps + "");
            distanceText.setText(distance + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last share image when the activity ends, whatever the share outcome.
        if (StringUtils.isNotBlank(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
