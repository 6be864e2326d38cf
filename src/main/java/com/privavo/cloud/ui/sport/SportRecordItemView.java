/*
 * List row that shows either a timed sport record or a pedometer record with one inflated layout.
 * The SportBaseRecord overload checks isPedometer and casts, which picks one of the two typed
 * overloads at compile time; each of those sets icon, divider, label, value colour and time
 * visibility, so nothing from the other kind stays on the row.
 */
package com.privavo.cloud.ui.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelItemView;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.SportBaseRecord;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.util.StringUtils;

public class SportRecordItemView extends ModelItemView<SportRecord> {

  private TextView timeText;//时间
  private TextView valueText;//数值
  private TextView labelText;//标签
  private TextView nameText;//名称
  private TextView caloriesText;//卡路里
  private ImageView icon;
  private View divider;

  public SportRecordItemView(Context context) {
    this(context, null);
  }

  public SportRecordItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public void initViews() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this view as root and attach set to true puts the layout's views inside this
    // view, so the findViewById calls below can find them.
    inflater.inflate(R.layout.layout_sport_record_home_item_view, this, true);
    icon = (ImageView) findViewById(R.id.icon_sport_pedometer);
    nameText = (TextView) findViewById(R.id.text_item_sport_name);
    timeText = (TextView) findViewById(R.id.text_item_sport_time);
    labelText = (TextView) findViewById(R.id.text_item_sport_label);
    valueText = (TextView) findViewById(R.id.text_item_sport_value);
    caloriesText = (TextView) findViewById(R.id.text_item_sport_calorie);
    divider = findViewById(R.id.divider_item_sport_line);
  }

  @Override
  public void setModel(SportRecord model) {
    super.setModel(model);
    divider.setVisibility(View.VISIBLE);
    icon.setImageResource(R.drawable.icon_sport_activity);
    valueText.setTextColor(getResources().getColor(R.color.gray_dark));
    labelText.setText(getResources().getString(R.string.text_sport_duration_label));
    timeText.setVisibility(View.VISIBLE);
    nameText.setText(model.getName());
    // Appending an empty string turns the numbers into text; setText with an int would be taken as
    // a string resource id.
    caloriesText.setText(model.getCalories() + "");
    valueText.setText(model.getDuration() + "");
    timeText.setText(StringUtils.formatTime((model.getBegin_time())));
  }

  public void setModel(PedometerRecord model) {
    // Pedometer rows hide the time instead of removing it, keeping the row layout the same as a
    // sport row.
    divider.setVisibility(View.INVISIBLE);
    icon.setImageResource(R.drawable.icon_sport_pedometer);
    valueText.setTextColor(getResources().getColor(R.color.blue_sky));
    labelText.setText(getResources().getString(R.string.text_sport_steps));
    timeText.setVisibility(View.INVISIBLE);
    nameText.setText(model.getName());
    caloriesText.setText(model.getCalories() + "");
    valueText.setText(model.getSteps() + "");
  }

  public void setModel(SportBaseRecord model) {
    if (model.isPedometer()) {
      setModel((PedometerRecord)model);
    } else {
      setModel((SportRecord)model);
    }
  }
  /**
   * Overwrites only the value text, leaving the rest of the row as the last setModel left it.
   */
  public void setValue(String value){
    valueText.setText(value);
  }

}
