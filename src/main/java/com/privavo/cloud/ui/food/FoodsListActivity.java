/*
 * Shows the user's food history one server page at a time in a ListView. A footer button requests
 * the next page, and each row's delete is confirmed by a dialog. Rows live in the foods list
 * shared with FoodsAdapter. loadPage replaces its page's slice on each reply, appends a
 * placeholder Food with id -1 after the last page and toggles the no_record view. deleteFood
 * removes the matching row on success and moves header flags to the next row. The result code sent
 * on back becomes RESULT_OK only after deleting a record labeled as today.
 */
package com.privavo.cloud.ui.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Food;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class FoodsListActivity extends CloudBaseActivity {
    static Gson gson = new Gson();

    ListView listView;
    ArrayList<Food> foods;

    FoodsAdapter adapter;
    Button loadMoreButton;
    /**
     * Highest page requested; starts at 1, rises with each footer tap and steps back in onErray
     * when a request added nothing.
     */
    int page;

    int resultCode = RESULT_CANCELED;
    /**
     * Shared instance whose id becomes -1 in onCreate; it is appended after the last page's rows,
     * where the adapter draws the end marker.
     */
    Food placeholderFood = new Food();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foods_list);
        ((ImageView) findViewById(R.id.btn_title_back)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title_name)).setText("历史记录");
        ((TextView) findViewById(R.id.txt_title_right)).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list);
        ToastUtils.showProgress(FoodsListActivity.this, "正在加载...");
        foods = new ArrayList<Food>();
        // The adapter holds this same list object, so edits to foods plus notifyDataSetChanged are
        // what the list shows.
        adapter = new FoodsAdapter(this,R.layout.item_food, foods);
        adapter.setShowDelete(true);
        placeholderFood.id = -1;

        page = 1;
        // Delete taps go to clickListener, which matches them by the ivDelete id.
        adapter.setDeleteListener(clickListener);
         //加载更多
        loadMoreButton = new Button(this);
        loadMoreButton.setText("加载更多");
        loadMoreButton.setTextSize(14);
        loadMoreButton.setTextColor(android.graphics.Color.WHITE);
        loadMoreButton.setGravity(Gravity.CENTER);
        loadMoreButton
                .setBackgroundResource(R.drawable.press_loading_more);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Incremented before the request; the "加载中..." text is replaced by doInUI once a
                // reply arrives.
                page++;
                loadPage(page);
                ((Button) v).setText("加载中...");
            }
        });
        // Footer added before setAdapter, which older Android versions require.
        listView.addFooterView(loadMoreButton);
        listView.setAdapter(adapter);
        loadPage(page);
    }

    private void loadPage(int page) {
        String url = CloudApplication.urlDomain + "/is_api/patient/get_food_history_list/";
        DhNet net = new DhNet(url);
        net.addParam("bearer_token", SessionManager.getInstance().getString("bearer_token"));
        net.addParam("page", page);
        net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
        // The stored reply and then the fresh one both arrive here: each replaces this page's rows.
        final int start = foods.size();

        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer state) {
                loadMoreButton.setText("加载更多");
                ToastUtils.dismissProgress();
                if (response.isSuccess()) {
                    JSONObject historyJson = response.jSONFrom("data.food_history");
                    if(historyJson != null) {
                        // Food.ttpMap is static and filled from the first reply carrying food
                        // history; later replies leave it alone.
                        if(Food.ttpMap == null) {
                            Food.ttpMap = gson.fromJson(response.jSONFrom("data.eat_time_point_map").toString(), HashMap.class);
                        }
                        JSONObject data = response.jSONFrom("data");
                        // Defaults to the requested page, so a reply without pagesize counts as
                        // the last page: page 2 gives 2 < 2 false, hiding the button and adding
                        // the placeholder.
                        int pageSize = page;
                        try {
                            pageSize = data.getInt("pagesize");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ArrayList<Food> newFoods = FoodActivity.parseFoods(historyJson);
                        // Drops rows an earlier reply to this call added: for page 2 with start
                        // 10, the cached reply adds rows 10–19 and the fresh one clears them
                        // before adding its own.
                        foods.subList(start, foods.size()).clear();
                        // An empty page adds nothing, not even the placeholder, and leaves the
                        // button as it was.
                        if (newFoods.size() > 0) {
                            // pagesize acts as a page count: with pagesize 3, pages 1 and 2 keep
                            // the button, and page 3 hides it and ends with the placeholder.
                            if (page < pageSize) {
                                loadMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                loadMoreButton.setVisibility(View.GONE);
                                newFoods.add(placeholderFood);
                            }
                            foods.addAll(newFoods);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs whether or not the reply succeeded.
                if (foods.size() == 0) {
                    findViewById(R.id.no_record).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_record).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErray(Response response) {
                super.onErray(response);
                // Rolls the field back only if no reply added rows for this page, so the next tap
                // asks for it again: page 3 failing with nothing shown returns the field to 2.
                if (foods.size() == start) FoodsListActivity.this.page = page - 1;
                ToastUtils.showShortToast(response.getMsg());
                ToastUtils.dismissProgress();
            }

        });
    }

    @Override
    public void onBackPressed() {
        setResult(resultCode);
        finish();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_back:
                    setResult(resultCode);
                    finish();
                    break;
                case R.id.ivDelete:
                    // The id string FoodsAdapter set on the icon.
                    final String id = (String) v.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(FoodsListActivity.this);
                    builder.setMessage("确认要删除本条记录吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteFood(id);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
            }
        }
    };

    private void deleteFood(String id) {
        String url = CloudApplication.urlDomain + "/is_api/patient/delete_food/";
        DhNet net = new DhNet(url);
        net.addParam("food_id", id);
        net.addParam("bearer_token", SessionManager.getInstance().getString("bearer_token"));
        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer tag) {
                if (response.isSuccess()) {
                    long deleteId = Integer.parseInt(id);
                    ToastUtils.getInstance(FoodsListActivity.this.getApplicationContext()).showTipToast(Gravity.CENTER_VERTICAL, "删除成功");
                    for (int i = 0; i < foods.size(); i++) {
                        Food deletedFood = foods.get(i);
                        if (deleteId == deletedFood.id) {
                            // If the deleted row headed its time group or its date, the next row
                            // takes over that flag so the header stays visible; the placeholder is
                            // never promoted.
                            if (i + 1 < foods.size()) {
                                Food nextFood = foods.get(i + 1);
                                if(nextFood.id != -1) {
                                    if(deletedFood.is_first_date)
                                        nextFood.is_first_date = true;
                                    if(deletedFood.is_first)
                                        nextFood.is_first = true;
                                }
                            }
                            foods.remove(deletedFood);
                            adapter.notifyDataSetChanged();
                            // A deleted record whose date label contains 今天 (today) makes the
                            // result RESULT_OK.
                            if (deletedFood.getDate().contains("今天"))
                                resultCode = RESULT_OK;
                            break;
                        }
                    }

                }
            }
        });
    }
}
