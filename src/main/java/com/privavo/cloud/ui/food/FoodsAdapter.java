/*
 * Binds a list of Food records to list rows, one row per record, with a Fresco thumbnail and name
 * with weight. The time header and date appear only on rows flagged as first of their group. A
 * Food whose id is -1 is drawn as an end-of-history marker instead of a meal. Tapping the divider
 * view hands its Food to AddFoodActivity through SessionManager under "view_food". The delete icon
 * carries the id as a String for whatever listener setDeleteListener installed.
 */
package com.privavo.cloud.ui.food;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Food;
import com.privavo.cloud.util.SessionManager;

import java.util.ArrayList;

/**
 * Counts, items and ids come from the foods field, not from ArrayAdapter's internal list, which
 * this constructor leaves empty.
 */
public class FoodsAdapter extends ArrayAdapter {
    private int layoutResId;
    public ArrayList<Food> foods;

    final Context context;
    private final LayoutInflater inflater;

    private String lastEatTimePoint;
    private String lastDate;
    private View.OnClickListener deleteListener;
    private int lastPosition = -1;
    private boolean showDelete = true;

    /**
     * Expects the clicked view's tag to be the Food set in getView; the record travels through
     * SessionManager, while the Intent carries only the is_view flag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Food clickedFood = (Food) v.getTag();
            Intent intent = new Intent(getContext(), AddFoodActivity.class);
            intent.putExtra("is_view", true);
            SessionManager.getInstance().put("view_food", clickedFood);
            context.startActivity(intent);
        }
    };

    @Override
    public Object getItem(int position) {
        return getFood(position);
    }

    public FoodsAdapter(Context context,
              int layoutResId, ArrayList<Food> foods) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.foods = foods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getFood and getItemId still index foods directly.
        return foods == null ? 0 : foods.size();
    }

   public void setDeleteListener(View.OnClickListener listener) {
       this.deleteListener = listener;
   }

    public Food getFood(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the Food's own id, so the placeholder row reports -1.
        return foods.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FoodViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }

        // A recycled row keeps its holder in the tag, so the lookups below run only for freshly
        // inflated rows.
        viewHolder = (FoodViewHolder) view.getTag();
        //懒加载控件
        if (viewHolder == null) {
            viewHolder = new FoodViewHolder(this);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.llTitleBar);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.dateText = (TextView) view.findViewById(R.id.tvDate);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tvName);
            viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);
            viewHolder.photo = (SimpleDraweeView) view.findViewById(R.id.ivPhoto);
            viewHolder.divider = view.findViewById(R.id.flContainer);
            view.setTag(viewHolder);
        }
        // Set on every bind, so fresh and recycled icons all call the same listener.
        if(deleteListener != null)
            viewHolder.deleteIcon.setOnClickListener(deleteListener);
        Food food = getFood(position);
        // -1 marks the placeholder appended after the last page; any other id is a real meal.
        if(food.id != -1) {
            // Restored because a recycled placeholder row may have hidden it.
            view.findViewById(R.id.rlItem).setVisibility(View.VISIBLE);
            viewHolder.divider.setTag(food);
            viewHolder.divider.setOnClickListener(itemClickListener);
            viewHolder.deleteIcon.setTag(String.valueOf(food.id));
            if(!showDelete)
                viewHolder.deleteIcon.setVisibility(View.GONE);

            // Reset because the placeholder branch puts icon_track on rows that get recycled.
            viewHolder.timeText.setBackgroundResource(R.drawable.icon_meal_time);
            lastPosition = position;
            // Header visibility follows the is_first and is_first_date flags already set on the
            // Food; a row that is not first hides the whole container, date included.
            if(!food.is_first) {
                viewHolder.container.setVisibility(View.GONE);
            }else {
                viewHolder.container.setVisibility(View.VISIBLE);
                lastEatTimePoint = food.eat_time_point;
                viewHolder.timeText.setText(food.getTTP());

                if(!food.is_first_date)
                    viewHolder.dateText.setVisibility(View.GONE);
                else {
                    lastDate = food.date;
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                    viewHolder.dateText.setText(food.getDate());
                }
            }
            //设置ImageView 对应的URL
            String thumbnail = food.food_img_list_thumbnail;
            // Falls back to food_img_thumbnail when the list thumbnail is null or empty; the
            // chosen path is appended to CloudApplication.urlDomain.
            if (thumbnail == null||thumbnail.length()==0) {
                thumbnail = food.food_img_thumbnail;
            }
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(CloudApplication.urlDomain + thumbnail))
                    .setAutoRotateEnabled(true)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(viewHolder.photo.getController())
                    .build();
            viewHolder.photo.setController(controller);
            viewHolder.nameText.setText(food.getNameAndWeight());
        }else {
            // The placeholder keeps only the header visible and fills it with fixed end-of-history
            // text.
            viewHolder.container.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rlItem).setVisibility(View.GONE);
            viewHolder.timeText.setText("未记录");
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText("无更多记录");
            viewHolder.timeText.setBackgroundResource(R.drawable.icon_track);
        }
        return view;
    }

    public void setShowDelete(boolean show) {
        this.showDelete = show;
    }


}
