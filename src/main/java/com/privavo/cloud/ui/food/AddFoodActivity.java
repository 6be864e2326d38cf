/*
 * A screen for recording a new meal from a photo, or for showing a saved meal read-only. The
 * intent picks the mode. With "picPath" present, a new Food is built around that local image.
 * Without it, the Food comes from SessionManager's "view_food", and "is_view" sets viewMode.
 * onCreate must set viewMode before findViews, which hides the submit controls or presets the meal
 * time, and then setupViews wires listeners or fills the disabled form. On submit, validateInput
 * copies the form into food, an ImageCompressTask is started on the photo, and uploadFood sends
 * the record, finishing with RESULT_OK on success.
 */
package com.privavo.cloud.ui.food;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Food;
import com.privavo.cloud.net.FoodRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.mine.DisplayBigImageActivity;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;

import org.joda.time.DateTime;

import java.util.Map;

public class AddFoodActivity extends CloudBaseActivity implements View.OnClickListener{

	Button submitButton;
	private EditText memoInput;
	private EditText dosageInput;
	private SimpleDraweeView foodImageView;
	/**
	 * The order matters, because in view mode a stored kind value n checks index n-1; for example
	 * kind "3" checks vegetable_food_check.
	 */
	private int[] foodKindIds = new int[]{
		R.id.carb_food_check, 
		R.id.meat_food_check,
		R.id.vegetable_food_check,
		R.id.bean_milk_check,
		R.id.nuts_check,
		R.id.fruit_check,
		R.id.soup_check
	};
	
	/**
	 * The order matters, because eat_time_point n selects index n-1, and selectEatTimePoint
	 * indexes this array by the hour of day.
	 */
	private int[] eatTimeIds = new int[]{
		R.id.breakfast_radio,
		R.id.morning_radio,
		R.id.lunch_radio,
		R.id.afternoon_radio,
		R.id.dinner_radio,
		R.id.midnight_radio,
	};
	
	/**
	 * Starts as an empty record for the photo flow; in view mode it is replaced by the session's
	 * "view_food" object.
	 */
	Food food = new Food();
	TextView saveText;
	TextView titleText;
	ImageView closeButton;
	ImageLoader imageLoader;
	private String picPath;
    /**
     * Only read from the intent when picPath is null, so it stays false whenever a photo path was
     * passed.
     */
    private boolean viewMode;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_food_new_layout);
        picPath = getIntent().getStringExtra("picPath");
		imageLoader = ImageLoader.getInstance();
        if (picPath==null) {
            viewMode = getIntent().getBooleanExtra("is_view",false);
            food =(Food)SessionManager.getInstance().get("view_food");
        }
		// findViews must run before setupViews, because setupViews uses the view fields that
		// findViews assigns.
		findViews();
		setupViews();
	}

	private void setupViews() {
        closeButton.setOnClickListener(this);
        saveText.setText("完成");
        titleText.setText("饮食");
        // The local file is decoded at most at screen size with EXIF rotation applied. Its path is
        // stored in food_image, which validateInput requires and which the compression task
        // receives.
        if (picPath!=null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+picPath))
					.setResizeOptions(new ResizeOptions(width, height))
					.setAutoRotateEnabled(true)
					.build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setTapToRetryEnabled(true)
					.setOldController(foodImageView.getController())
					.build();
			foodImageView.setController(controller);
			food.food_image = picPath;
		}
        // The input filter and both submit listeners are attached only in edit mode; in view mode
        // findViews has already hidden the submit controls.
        if (!viewMode) {
            memoInput.setFilters(new InputFilter[]{inputFilter});

            submitButton.setOnClickListener(this);
            saveText.setOnClickListener(this);
        }else {
            memoInput.setEnabled(false);
            memoInput.setText(food.memo);

            dosageInput.setEnabled(false);
            dosageInput.setText(food.dosage);
            // In view mode the photo is clickable and opens the large-image screen through
            // onClick.
            foodImageView.setClickable(true);
            foodImageView.setOnClickListener(this);
            foodImageView.setImageURI(Uri.parse(CloudApplication.urlDomain+food.food_img_thumbnail));
            // Kinds are split on a comma or a pipe. For example, "1|4" checks indices 0 and 3,
            // which are the carb and bean-milk boxes.
            String[] kinds = food.food_kinds.split("[,|]");
            for (String kind : kinds) {
                CheckBox cb = (CheckBox)findViewById(foodKindIds[Integer.parseInt(kind)-1]);
                cb.setChecked(true);
            }
            // The stored time point maps to the radio group in the same way; for example "3"
            // checks lunch_radio.
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[Integer.parseInt(food.eat_time_point)-1]);
            rb.setChecked(true);
            for (int eatTimeId : eatTimeIds) {
                findViewById(eatTimeId).setEnabled(false);
            }
            for (int foodKindId : foodKindIds) {
                findViewById(foodKindId).setEnabled(false);
            }
        }
    }

    // Drops every character that is not a letter, digit, space or identifier start
    private InputFilter inputFilter = new InputFilter(){

	      // Returns null to accept the typed text unchanged when every character passes
	      // isAllowedChar. Otherwise it returns a copy with the failing characters removed, so
	      // typing "a!b" inserts "ab".
	      @Override
	      public CharSequence filter(CharSequence source,
	                                 int start, int end, Spanned dest, int dstart, int dend) {

	         boolean keepOriginal = true;
	          StringBuilder sb = new StringBuilder(end - start);
	          for (int i = start; i < end; i++) {
	              char c = source.charAt(i);
	              if (isAllowedChar(c)){
	            	  sb.append(c);
	              }else
	                   keepOriginal = false;
	          }
	          if (keepOriginal){
	              return null;
	         }
	         else {
	             // When the source is styled, its spans are copied onto the shortened text so that
	             // the replacement keeps them.
	             if (source instanceof Spanned){
	                  SpannableString sp = new SpannableString(sb);
	                 TextUtils.copySpansFrom((Spanned)source, start, sb.length(), null, sp, 0);
	                 return sp;
	             }
	             else {
	                  return sb;
	             }
	         }
	     }

	     // An emoji arrives as two surrogate chars, and each fails all three tests, so emoji are
	     // stripped along with punctuation.
	     private boolean isAllowedChar(char c){
	         return Character.isLetterOrDigit(c) ||
	                 Character.isSpaceChar(c) ||
	                 Character.isUnicodeIdentifierStart(c);
	    }
    };

	/**
	 * Reads viewMode, so it depends on onCreate having set that flag first. Edit mode presets the
	 * meal time from the clock instead of hiding the submit controls.
	 */
	private void findViews() {
		memoInput = (EditText)findViewById(R.id.food_memo_input);
		dosageInput = (EditText)findViewById(R.id.food_dosage_input);
		submitButton = (Button)findViewById(R.id.upload_food);
		saveText = (TextView) findViewById(R.id.save_text);
		titleText = (TextView) findViewById(R.id.title_text);
        closeButton = (ImageView) findViewById(R.id.cancel_button);
		foodImageView = (SimpleDraweeView) findViewById(R.id.shijingzhaopian);
        if (viewMode) {
            submitButton.setVisibility(View.GONE);
            saveText.setVisibility(View.GONE);
        }else {
            selectEatTimePoint();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.shijingzhaopian:
                // The large view is opened only when the record has a server thumbnail; both
                // extras are built from food_img_list_thumbnail on the URL domain.
                if (food.food_img_thumbnail!=null) {
                    String imageUrl = CloudApplication.urlDomain+food.food_img_list_thumbnail;
                    Intent intent = new Intent(this,DisplayBigImageActivity.class);
                    intent.putExtra("imageUrl",imageUrl);
                    intent.putExtra("lowResUrl",CloudApplication.urlDomain+food.food_img_list_thumbnail);
                    startActivity(intent);
                }
                break;
            case R.id.save_text:
            case R.id.upload_food:
                // Both submit controls are disabled before validating so a second tap cannot start
                // another upload; they are re-enabled when validation, compression or upload fails.
                submitButton.setEnabled(false);
                saveText.setEnabled(false);
                // The photo is compressed only after every field has passed, and the loading
                // dialog stays up while compression runs.
                if (validateInput()) {
                    LoadingDialog.show(this, "正在处理照片");
                    new ImageCompressTask(this,food.food_image).execute();
                }else {
                    submitButton.setEnabled(true);
                    saveText.setEnabled(true);
                }
                break;
            case R.id.cancel_button:
                finish();
                break;
		}
	}
	
	/**
	 * The loading dialog is dismissed on every result. Success sets RESULT_OK, which makes
	 * FoodActivity reload its list under request 101. Failure shows the server's result text and
	 * re-enables both submit controls.
	 */
	final void uploadFood() {
        LoadingDialog.show(this,"正在上传...");
		FoodRequest.loadFoodImage(food, new OnResult() {

			@Override
			public void onResult(int code, String result, Map<String, Object> other) {
                LoadingDialog.dismiss();
				if (code==200) {
					ToastUtils.showShortToast("上传成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showShortToast(result);
					submitButton.setEnabled(true);
					saveText.setEnabled(true);
				}
			}
		});
	}
	

	/**
	 * Checks run in this order: memo not blank, photo path present, dosage not empty, dosage not
	 * zero, at least one kind, then a meal time. The first failure shows a tip and returns false.
	 * Fields are written into food as each check passes, so a failed attempt can leave memo or
	 * dosage already updated.
	 */
	private boolean validateInput() {
		boolean result = false;
		
		food.memo = memoInput.getText().toString();
		if (food.memo.trim().length()==0) {
            ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "请输入菜名或食材名");
		} else if (food.food_image==null || food.food_image.length()==0) {
            ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "请先选择照片");
		} else {
			food.dosage = dosageInput.getText().toString();
			if (food.dosage.length()==0) {
                ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "请输入用量");
			} else if (Integer.parseInt(food.dosage)==0) {
                ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "用量不能为0，请重新输入");
			} else {
				// Cleared before the checked boxes' tags are passed to addAFoodKind, so the length
				// check below sees only what this pass adds.
				food.food_kinds="";
				for (int i=0;i<foodKindIds.length;i++) {
					CheckBox cb = (CheckBox)findViewById(foodKindIds[i]);
					if (cb!=null && cb.isChecked()) {
						food.addAFoodKind(cb.getTag().toString());
					}
				}
				if (food.food_kinds.length()==0) {
                    ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "请至少选择一种食物分类");
				} else {
					// Reset and then filled from the tag of a checked radio; if several report
					// checked, the last in array order wins, and if none is checked it stays
					// empty.
					food.eat_time_point="";
					for (int id : eatTimeIds) {
						RadioButton rb = (RadioButton)findViewById(id);
						if (rb!=null && rb.isChecked()) {
							food.eat_time_point = rb.getTag().toString();
						}
					}
					if (food.eat_time_point.length()==0) {
                        ToastUtils.getInstance(this).showTipToast(Gravity.CENTER_VERTICAL, "请选择您的用餐时间段");
					} else {
						result = true;
					}
				}
			}
			
		}
		return result;
	}

    /**
     * Preselects the meal time by hour of day. Hours 0–4 select index 5 (midnight), 5–8 breakfast,
     * 9–10 morning, 11–12 lunch, 13–16 afternoon and 17–19 dinner. From 20 to 23 nothing is
     * preselected, so the user must choose; for example, hour 14 selects afternoon_radio.
     */
    private void selectEatTimePoint() {
        DateTime dateTime = DateTime.now();
        int hour = dateTime.getHourOfDay();
        if (hour<5) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[5]);
            rb.setChecked(true);
        } else if (hour<9) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[0]);
            rb.setChecked(true);
        } else if (hour<11) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[1]);
            rb.setChecked(true);
        } else if (hour<13) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[2]);
            rb.setChecked(true);
        } else if (hour<17) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[3]);
            rb.setChecked(true);
        } else if (hour<20) {
            RadioButton rb = (RadioButton)findViewById(eatTimeIds[4]);
            rb.setChecked(true);
        }
    }
}
