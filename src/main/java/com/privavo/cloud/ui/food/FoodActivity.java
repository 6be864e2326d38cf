/*
 * Today's food records, loaded from the server and rebuilt as rows in a LinearLayout. loadFoods
 * requests the day's list with the session bearer token and turns the nested date → time point →
 * array JSON into a flat list through parseFoods. FoodsAdapter then renders each entry, with an
 * extra Food whose id is -1 added at the end. A single click listener handles the header buttons
 * and the adapter's delete buttons. Photo capture goes through request 100 into AddFoodActivity
 * (101), and history opens under 102; OK results from 101 or 102 reload the list, as does a
 * successful delete.
 */
package com.privavo.cloud.ui.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Food;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.util.SelectPicNewActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodActivity extends CloudBaseActivity
{
	

    /**
     * Static so that the static parseFoods can share it with loadFoods.
     */
    static Gson gson = new Gson();

    LinearLayout foodListLayout;
    View emptyView;
    private static Comparator<? super Food> timePointComparator;
    /**
     * Time point keys from latest ("6") to earliest ("1"), so parseFoods emits the later meals of
     * each date first.
     */
    private static final String[] eatTimePoints = {"6","5","4","3","2","1"};
    /**
     * Also handed to FoodsAdapter as its delete listener, which is why the ivDelete case reads the
     * food id from the tapped view's tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_button:
                    finish();
                    break;
                case R.id.graphic_analyze_button:
                    Intent intent  = new Intent(FoodActivity.this, SelectPicNewActivity.class);
                    intent.putExtra("isNeedCut", true);
                    intent.putExtra("shape", 1);
                    // Opens the picker under request code 100; onActivityResult forwards the
                    // returned image_path into AddFoodActivity.
                    startActivityForResult(intent,100);
                    break;
                case R.id.ivDelete:
                final String id =(String)v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(FoodActivity.this);
                builder.setMessage("确认要删除本条记录吗？");
                builder.setTitle("提示");
                // The record is deleted only after the user confirms; cancel just closes the
                // dialog.
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteFood(id);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                    break;
                case R.id.save_text:
                    Intent intent1 = new Intent(FoodActivity.this, FoodsListActivity.class);
                    startActivityForResult(intent1,102);
                    break;
                case R.id.wiki_button:
                    Intent intent2 = new Intent(FoodActivity.this, FoodWikiListActivity.class);
                    intent2.putExtra("WIKI_TYPE",WikiType.FOOD);
                    // The wiki list is started in a new task instead of stacking on this
                    // activity's task as usual.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    break;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_activity_layout);
        ImageView btnClose = (ImageView) findViewById(R.id.cancel_button);
        btnClose.setOnClickListener(clickListener);
        findViewById(R.id.graphic_analyze_button).setOnClickListener(clickListener);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("饮食");

        TextView moreHistoryText=(TextView) findViewById(R.id.save_text);
        moreHistoryText.setText("历史记录");
        moreHistoryText.setOnClickListener(clickListener);
        findViewById(R.id.wiki_button).setOnClickListener(clickListener);

        foodListLayout   = (LinearLayout)findViewById(R.id.food_list_layout);
        emptyView = findViewById(R.id.empty_foods_view);
        // Compares b to a, so the order is descending by eat_time_point; string order matches
        // number order here only because the points are single digits "1" to "6".
        timePointComparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEatTimePoints((Food) lhs, (Food) rhs);
            }

            public int compareEatTimePoints(Food a, Food b) {
                return b.eat_time_point.compareTo(a.eat_time_point);
            }
        };
		loadFoods();
	}
	
	/**
	 * Each successful callback clears the layout before adding rows, so reloads after a delete or
	 * an add never stack duplicate rows. A missing or empty food_result, or a parse that yields
	 * nothing, shows emptyView instead.
	 */
	final void loadFoods() {
        String url = CloudApplication.urlDomain+ "/is_api/patient/get_current_day_food_list/";
        DhNet dhNet = new DhNet(url);
        dhNet.addParam("bearer_token",SessionManager.getInstance().get("bearer_token"));
        dhNet.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
        dhNet.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    JSONObject foodsJson = response.jSONFrom("data.food_result");
                    if (foodsJson!=null && foodsJson.length()>0) {
                        // The time point map is read from the first non-empty response and then
                        // kept in the static Food.ttpMap for later loads.
                        if (Food.ttpMap==null) {
                           Food.ttpMap =gson.fromJson(response.jSONFrom("data.eat_time_point_map").toString(),HashMap.class);
                        }
                        ArrayList<Food> foods = parseFoods(foodsJson);
                        if (foods.size()>0) {
                            // A Food with id -1 is appended as the final row, and FoodsAdapter
                            // decides how it is drawn.
                            Food food = new Food();
                            food.id=-1L;

                            foodListLayout.setVisibility(View.VISIBLE);
                            foodListLayout.removeAllViews();
                            foods.add(food);
                            emptyView.setVisibility(View.GONE);
                            FoodsAdapter adapter = new FoodsAdapter(FoodActivity.this,R.layout.food_list_item_layout,foods);
                            adapter.setDeleteListener(clickListener);
                            // Every row is built eagerly with getView(i, null, null), because a
                            // LinearLayout does no recycling.
                            for (int i=0;i<foods.size();i++) {
                                foodListLayout.addView(adapter.getView(i, null, null));
                            }
                        } else {
                            foodListLayout.setVisibility(View.GONE);
                            foodListLayout.removeAllViews();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A missing or empty food_result clears the list and shows the empty view.
                        foodListLayout.setVisibility(View.GONE);
                        foodListLayout.removeAllViews();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });




	}

    /**
     * For each date key, time points are walked from 6 down to 1 and each array is decoded with
     * Gson. Every food is stamped with its time point and date. The first food of each time point
     * gets is_first, and the first food of the date gets is_first_date. For example,
     * {"1":[a,b],"3":[c]} yields c, a, b: c has both flags and a has is_first. A JSONException
     * skips only that time point.
     */
    public static ArrayList<Food> parseFoods(JSONObject foodsJson) {
        ArrayList<Food> date=new ArrayList<Food>();
        Iterator iterator = foodsJson.keys();
        while(iterator.hasNext()) {
            String dateString = (String)iterator.next();
            JSONObject dateFoodsJson = foodsJson.optJSONObject(dateString);
            if (dateFoodsJson!=null) {
                ArrayList<Food>foods = new ArrayList<Food>();
                // Shared across all time points of one date, so only one food per date gets
                // is_first_date.
                boolean firstInDate = true;
                for (int i = 0;i<eatTimePoints.length;i++) {
                    if (dateFoodsJson.has(eatTimePoints[i])) {
                        String ttp = eatTimePoints[i];
                        try {
                            Food[] allFoodOneTime = gson.fromJson(dateFoodsJson.getString(ttp), Food[].class);
                            boolean firstInTtp = true;
                            for (int j=0;j<allFoodOneTime.length;j++) {
                                allFoodOneTime[j].eat_time_point=ttp;
                                allFoodOneTime[j].date=dateString;
                                if (firstInTtp){
                                    allFoodOneTime[j].is_first=true;
                                    firstInTtp=!firstInTtp;
                                }
                                if (firstInDate){
                                    allFoodOneTime[j].is_first_date=true;
                                    firstInDate=!firstInDate;
                                }
                                foods.add(allFoodOneTime[j]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                date.addAll(foods);
            }
        }
        return date;
    }

    /**
     * On success it shows a tip and reloads the list; a failed response changes nothing on screen.
     */
    private void deleteFood(String food_id) {
        String url = CloudApplication.urlDomain+"/is_api/patient/delete_food/";
        DhNet dhNet = new DhNet(url);
        dhNet.addParam("food_id",food_id);
        dhNet.addParam("bearer_token",SessionManager.getInstance().get("bearer_token"));
        dhNet.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    ToastUtils.getInstance(getApplicationContext()).showTipToast(Gravity.CENTER_VERTICAL, "删除成功");
                    loadFoods();
                }
            }
        });
    }


    /**
     * Only RESULT_OK is handled. Request 100 passes a non-null image_path on to AddFoodActivity
     * under 101, while 101 and 102 reload today's list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case 100:
                    String path="";
                    if ((path =data.getStringExtra("image_path"))!=null) {
                        Intent intent =  new Intent(this, AddFoodActivity.class);
                        intent.putExtra("picPath", path);
                        startActivityForResult(intent,101);
                    }
                    break;
                case 101://AddFoodActivity
                case 102://FoodsListActivity
                    loadFoods();
                    break;
            }
        }
    }
}
