/*
 * Shows a campaign banner image loaded by URL. Tapping it either opens the campaign web page or
 * asks the web cache to refresh. setShow starts the load, and the listener reacts to the result:
 * on failure or cancel it hides the whole view; on success it records the time in SessionManager,
 * shows the view and grows the image from zero height. setMd5 should receive the expected page
 * digest before a tap, because onClick compares it with the digest stored in preferences.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.im.ChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.ui.ToolFragment;
import com.privavo.cloud.ui.tools.ActionWebViewActivity;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;

import org.joda.time.DateTime;

public class CampaignView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Kept for inflating, for starting the web activity and for reading the banner height
	 * dimension.
	 */
	private Context context;
	ImageView image;
	private ImageView secondImage;
    /**
     * Starts empty, so a tap opens the page only if the stored preference is also empty or
     * missing.
     */
    private String md5 = "";

	public CampaignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public CampaignView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Delegates with defStyle 0, so every constructor ends in initViews.
	 */
	public CampaignView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates ccampaign_view with this view as parent. Only the primary image gets the click
	 * listener; secondImage reacts to nothing here.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ccampaign_view, this);

		image = (ImageView)this.findViewById(R.id.image_action);
		secondImage = (ImageView)this.findViewById(R.id.image_second_action);
        image.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_action:
                // A missing preference reads as an empty string, which matches only an md5 that
                // was never set.
                String actionMd5 = PreferenceHelper.getInstance().getString("WEBZIPMD5_ACTION","");
                // the cached campaign page is outdated, refresh it instead of opening it
                if(!actionMd5.equals(this.getMd5())){
                    WebZipCache.getInstance().updateActive();
                }else{
                    Intent intent = new Intent(context,ActionWebViewActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setShow(String imageUrl){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.default_loading)
				.build();
		// The URL is ChatManager.appKey followed by imageUrl. Memory and disk caching let repeated
		// loads be served from cache, and showImageForEmptyUri supplies default_loading for an
		// empty URI.
		ImageLoader.getInstance().displayImage(ChatManager.appKey + imageUrl,image, options, getListener());
	}

	private ImageLoadingListener getListener(){
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				LogUtil.info(ToolFragment.TAG,"image load fail");
				// Hides the whole banner, including secondImage, not just the failed image.
				setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				LogUtil.info(ToolFragment.TAG,"image load complete");
				SessionManager.getInstance().setLastCampaignTime(DateTime.now());
				setVisibility(View.VISIBLE);
				// A height of 0 means the banner was never expanded, so the grow animation runs
				// only on the first successful load.
				if(getHeight() == 0){
					LogUtil.info(ToolFragment.TAG,"show image");
					animateHeight();
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Animates an int from 0 to ccampaign_view_height over 600 ms on an accelerating curve, which
	 * starts slow. Halfway through the time the value is about a quarter of the target; for a 200
	 * px target that is 50 px.
	 */
	public void animateHeight(){
		com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(CampaignView.this,"",new int[]{0,(int)context.getResources().getDimension(R.dimen.ccampaign_view_height)});
		animator.setDuration(600L);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();
		animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				// Each update sets the image to the full screen width and to the current animated
				// height. The cast requires the image's parent in ccampaign_view to be a
				// RelativeLayout.
				LayoutParams params = (LayoutParams) image.getLayoutParams();
				params.width = AppUtils.getScreenWidth();
				params.height = value;
				image.setLayoutParams(params);
			}
		});
	}
}
