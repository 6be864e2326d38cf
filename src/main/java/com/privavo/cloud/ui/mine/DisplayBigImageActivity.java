/*
 * Shows one image full screen with Fresco, taking its address from the "imageUrl" intent extra,
 * and closes when the image is tapped. initViews checks the extra first, then builds an
 * auto-rotating image request and a controller whose listener hides the progress bar. That happens
 * when the final image is set or when the load fails, and a failure also shows a toast over the
 * placeholder drawable.
 */
package com.privavo.cloud.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.ToastUtils;

/**
 * 大图展示
 *
 */
public class DisplayBigImageActivity extends CloudBaseActivity {
    ProgressBar progressBar;
    private String imageUrl;
    private String lowResUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showbigimage);
        initViews();
    }

    protected SimpleDraweeView imageView;

    public void initViews() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        lowResUrl = intent.getStringExtra("lowResUrl");
        LogUtil.debug("DisplayBigImageActivity", imageUrl);

        // Without an "imageUrl" extra the screen shows an error toast and finishes before any view
        // is looked up.
        if (intent.getStringExtra("imageUrl") == null) {
            Toast.makeText(this, "图片路径错误！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        imageView = (SimpleDraweeView) findViewById(R.id.image_view);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri = Uri.parse(imageUrl);


        // The placeholder drawable replaces the image when the load fails.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFailureImage(getResources().getDrawable(R.drawable.image_placeholder)).build();

        // Auto-rotation lets Fresco turn the image upright from its EXIF orientation.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request);

        // The controller reuses the view's current controller through setOldController;
        // intermediate images from progressive loads do nothing here, so the progress bar stays
        // visible until the final image or a failure.
        AbstractDraweeController controller = controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                hideProgress(id, imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                onIntermediate(id, imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showShortToast("图片加载失败");
            }

            public void hideProgress(String id, ImageInfo imageInfo, Animatable anim) {
                progressBar.setVisibility(View.GONE);
            }

            public void onIntermediate(String id, ImageInfo imageInfo) {
            }
        })
                .setOldController(imageView.getController())
                .build();

        // The hierarchy is set before the controller, so the failure placeholder is in place when
        // loading starts.
        imageView.setHierarchy(hierarchy);
        imageView.setController(controller);
    }


}
