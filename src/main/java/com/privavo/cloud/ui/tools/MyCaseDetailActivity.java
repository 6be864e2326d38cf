/*
 * Shows one medical record, made of a shared base part and a dated detail part, and lets the user
 * edit and upload it. The base part holds the diabetes date, diabetes type, blood type and family
 * history. The detail part holds weight trend, complications, drinking, smoking, exercise and
 * report pictures. init loads the base part from the server when online, or from RecordHandler
 * when offline. A positive mdr_id extra also loads that detail record, with its fields not
 * clickable; otherwise an empty DynamicRecord is filled in. Both pickers are shared, and flag
 * tells their callbacks which field opened them; save then uploads through GlucoseRequest.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.database.RecordHandler;
import com.privavo.cloud.models.BaseRecord;
import com.privavo.cloud.models.DynamicRecord;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.widget.SelectNumDialog1;
import com.privavo.cloud.widget.SelectTextDialog;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCaseDetailActivity extends Activity{
	ImageView back;
	TextView title, right;
	TextView case_time;
	TextView case_type;
	TextView case_blood, case_history;
	TextView case_weight;
	TextView case_complication;
	TextView case_wine, case_wine_type;
	TextView case_smoke;
	TextView case_exercise, case_exercise_type;
	GridView case_pics;
	Button btn_save;

	SelectTextDialog dialog;
	SelectNumDialog1 selectDialog;

	/**
	 * Each record field stores a position in one of these arrays, so the stored index and the
	 * array order must stay in step; -1 means unset and is checked before any lookup.
	 */
	String[] ctype = { "I型", "II型", "妊娠", "其他" };
	String[] btype = { "A型", "B型", "AB型", "O型", "其他" };
	String[] htype = { "无", "上一代", "上二代", "同代", "下一代", "下二代" };
	String[] wtype = { "变胖", "无变化", "变瘦" };
	String[] winetype = { "无", "白酒", "红酒", "啤酒", "黄酒", "其他", };
	String[] stype = { "无", "轻", "中", "重", };

	/**
	 * record is the base part and is written by saveBaseRecord; dynamicRecord is the detail part
	 * and is written by addDetailRecord.
	 */
	BaseRecord record;
	DynamicRecord dynamicRecord;

	int mdr_id; // 如果存在说明是查看详情

	/**
	 * Values 1 to 6 pick the SelectTextDialog target and 7 to 9 the SelectNumDialog1 target; the
	 * click listener sets it just before showing the dialog.
	 */
	int flag;
	/**
	 * Local picture files, one per picture returned from CasePictureActivity; they are uploaded
	 * with the new detail record and deleted after a successful add.
	 */
	List<File> files;

	float density;

	LayoutInflater inflater;
	Session session = Session.getSession();
	ImageResource ir = ImageResource.instance();

	/**
	 * Set only by edits to base fields (the date picker and dialog cases 1 to 3), so save resends
	 * the base record only when it was touched.
	 */
	boolean change = false;

	/**
	 * Thumbnail side in pixels, replaced in init by screen width / 4.5, e.g. 1080 px wide gives
	 * 240.
	 */
	int width = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_case_edit);

		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		case_time = (TextView) findViewById(R.id.case_time);
		case_type = (TextView) findViewById(R.id.case_type);
		case_blood = (TextView) findViewById(R.id.case_blood);
		case_history = (TextView) findViewById(R.id.case_history);
		case_weight = (TextView) findViewById(R.id.case_weight);
		case_complication = (TextView) findViewById(R.id.case_complication);
		case_wine = (TextView) findViewById(R.id.case_wine);
		case_wine_type = (TextView) findViewById(R.id.case_wine_type);
		case_smoke = (TextView) findViewById(R.id.case_smoke);
		case_exercise = (TextView) findViewById(R.id.case_exercise);
		case_exercise_type = (TextView) findViewById(R.id.case_exercise_type);
		case_pics = (GridView) findViewById(R.id.case_pics);
		btn_save = (Button) findViewById(R.id.btn_save);

		title.setText("电子病历");
		right.setText("保存");

		// 0 when the extra is absent, which makes this a new detail record.
		mdr_id = getIntent().getIntExtra("mdr_id", 0);

		back.setOnClickListener(listener);
		right.setOnClickListener(listener);
		btn_save.setOnClickListener(listener);

		inflater = getLayoutInflater();

		width = (int) (getResources().getDisplayMetrics().widthPixels / 4.5f);

		User user = (User) session.get("USER");
		// Click listeners on the four base fields are attached only after record is non-null,
		// either here offline or in onResult online, because the dialog callbacks write into
		// record without a null check.
		if(HttpHandler.isNetworkConnected(getApplicationContext())){
			GlucoseRequest.getBaseRecord(getResources(), onResult);
		}else {
			record = RecordHandler.getBaseRecord(user.getUser_id());
			if (record != null) {
				// Diabetes time is kept in seconds and multiplied by 1000 for Date's milliseconds.
				case_time.setText(StringHandler.formatDay(new Date(
						record.getDiabetes_time() * 1000)));
				if (record.getBlood_type() != -1) {
					case_blood.setText(btype[record.getBlood_type()]);
				}
				if (record.getDiabetes_type() != -1) {
					case_type.setText(ctype[record.getDiabetes_type()]);
				}
				if (record.getFamily_medical_history() != -1) {
					case_history
							.setText(htype[record.getFamily_medical_history()]);
				}
			} else {
				record = new BaseRecord();
			}
			case_time.setOnClickListener(listener);
			case_history.setOnClickListener(listener);
			case_blood.setOnClickListener(listener);
			case_type.setOnClickListener(listener);
		}

		// 详情
		if (mdr_id > 0) {
			if(HttpHandler.isNetworkConnected(getApplicationContext())){
				GlucoseRequest.getRecordDetail(getResources(), mdr_id,
						onDetialResult);
			}else {
				dynamicRecord = RecordHandler.getDynamicRecord(mdr_id);
				if (dynamicRecord != null) {
					if (dynamicRecord.getRecent_weight() != -1) {
						case_weight
								.setText(wtype[dynamicRecord.getRecent_weight()]);
					}
					if (StringHandler.isEmpty(dynamicRecord
							.getComplications_selected())) {
						case_complication.setText("无");
					} else {
						case_complication.setText("已设置");
					}

					case_wine.setText(dynamicRecord.getDrink_wine_times() + "");

					if (dynamicRecord.getDrink_wine_kind() != -1) {
						case_wine_type
								.setText(winetype[dynamicRecord.getDrink_wine_kind()]);
					}
					case_smoke.setText(dynamicRecord.getSmoke_times() + "");
					case_exercise.setText(dynamicRecord.getSports_times() + "");
					if (dynamicRecord.getSports_extent() != -1) {
						case_exercise_type
								.setText(stype[dynamicRecord.getSports_extent()]);
					}

					// The grid adapter is attached only after the detail record exists, so nothing
					// is shown if the local lookup finds none.
					case_pics.setAdapter(adapter);
					case_pics.setOnItemClickListener(picItemClickListener);
				}
			}
			// The top-right save text stays active, so the base record can still be saved in this
			// mode.
			btn_save.setVisibility(View.GONE);
		} else {
			// New record: every detail field is editable, and the grid starts with just the
			// add-picture tile.
			dynamicRecord = new DynamicRecord();
			case_complication.setOnClickListener(listener);
			case_weight.setOnClickListener(listener);
			case_wine_type.setOnClickListener(listener);
			case_exercise_type.setOnClickListener(listener);
			case_wine.setOnClickListener(listener);
			case_smoke.setOnClickListener(listener);
			case_exercise.setOnClickListener(listener);

			case_pics.setAdapter(adapter);
			case_pics.setOnItemClickListener(picItemClickListener);
		}

		dialog = new SelectTextDialog(this);
		dialog.setOnItemClickListener(dialogItemListener);

		selectDialog = new SelectNumDialog1(this);
		selectDialog.setTitle("请选择每天的次数");
		selectDialog.setContent(20, 0, 0, "次");
		// The chosen count comes back through _onResult.setTime, which routes it by flag.
		selectDialog.setOnResult(_onResult);
	}

	/**
	 * Saves the base record if changed and, for a new record only, uploads the detail record with
	 * its picture files.
	 */
	public void save() {

		// The base record is sent only when one of its fields changed. The flag is cleared right
		// away, so a second tap does not resend it, and a failed save sets it again.
		if (change) {
			GlucoseRequest.saveBaseRecord(getResources(), record, onSaveResult);
			change = false;
		} else {
			// For a new record the detail upload always follows, so the nothing-changed message is
			// shown only when viewing an existing one.
			if (mdr_id != 0) {
				Toast.makeText(this, "没有改动的信息可以保存", Toast.LENGTH_SHORT)
						.show();
			}
		}

		if (mdr_id == 0) {
			GlucoseRequest.addDetailRecord(getResources(), dynamicRecord,
					files, onAddResult);
			// Both save controls are unhooked and greyed while the upload runs so repeated taps
			// cannot send it twice; onAddResult rehooks them whatever the outcome.
			right.setOnClickListener(null);
			btn_save.setOnClickListener(null);
			btn_save.setText("正在保存");
			btn_save.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	/**
	 * Receives the number picked in selectDialog; flags 7 to 9 write drinking, smoking or exercise
	 * times, and any other flag is ignored.
	 */
	SelectNumDialog1.OnResult _onResult = new SelectNumDialog1.OnResult() {

		@Override
		public void setTime(int num) {
			switch (flag) {
			case 7:
				case_wine.setText("" + num);
				dynamicRecord.setDrink_wine_times(num);
				break;
			case 8:
				case_smoke.setText("" + num);
				dynamicRecord.setSmoke_times(num);
				break;
			case 9:
				case_exercise.setText("" + num);
				dynamicRecord.setSports_times(num);
				break;
			}
		}

		@Override
		public void close() {
		}
	};

	AdapterView.OnItemClickListener picItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In a new record the tile at position == report count is the add tile, e.g. with 2
			// pictures the grid has 3 cells and position 2 adds; with no report list any tap adds.
			if (mdr_id == 0
					&& dynamicRecord != null
					&& (dynamicRecord.getReports() == null || dynamicRecord
							.getReports().size() == position)) {// 添加图片的位置

				Intent intent = new Intent(MyCaseDetailActivity.this,
						CasePictureActivity.class);
				// Request code 103 is matched in onActivityResult together with result code 104.
				startActivityForResult(intent, 103);
			} else {
				// Existing pictures open in CasePictureActivity for viewing, with the record id
				// and the picture's stored URL.
				if (dynamicRecord.getReports() != null
						&& dynamicRecord.getReports().size() > position) {
					Intent intent = new Intent(MyCaseDetailActivity.this,
							CasePictureActivity.class);
					intent.putExtra("mdr_id", mdr_id);
					intent.putExtra("picture", dynamicRecord.getReports()
							.get(position).getImg_url());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * position indexes the array that the click listener passed to setAction for the same flag;
	 * cases 1 to 3 edit the base record and mark change, and cases 4 to 6 edit the detail record.
	 */
	AdapterView.OnItemClickListener dialogItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (flag) {
			case 1:
				case_history.setText(htype[position]);
				record.setFamily_medical_history(position);
				change = true;
				break;
			case 2:
				case_blood.setText(btype[position]);
				record.setBlood_type(position);
				change = true;
				break;
			case 3:
				case_type.setText(ctype[position]);
				record.setDiabetes_type(position);
				change = true;
				break;
			case 4:
				case_weight.setText(wtype[position]);
				dynamicRecord.setRecent_weight(position);
				break;
			case 5:
				case_wine_type.setText(winetype[position]);
				dynamicRecord.setDrink_wine_kind(position);
				break;
			case 6:
				case_exercise_type.setText(stype[position]);
				dynamicRecord.setSports_extent(position);
				break;
			}
			// Dismissed for every flag, including ones no case handles.
			dialog.dismiss();
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Date d;
			// Routes every clickable view by id; the two save controls both call save.
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case com.valvidor.tangguoyun.R.id.right_text:
				save();
				break;
			case R.id.case_time:
				// The picker opens on the stored diabetes date, or on today when none is stored.
				if (record != null && record.getDiabetes_time() > 0) {
					d = new Date(record.getDiabetes_time() * 1000);
				} else {
					d = new Date(System.currentTimeMillis());
				}
				final Date date = d;
				DatePickerDialog pickerDialog = new DatePickerDialog(
						MyCaseDetailActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The day is set to 1 before the year and month so a long month
								// cannot roll over; e.g. from Jan 31, picking Feb 10 without this
								// would give Feb 31, which rolls over to Mar 3, and setDate(10)
								// would then leave Mar 10.
								date.setDate(1);
								date.setYear(year - 1900);
								date.setMonth(monthOfYear);
								date.setDate(dayOfMonth);
								// Stored back as seconds; the time of day from the starting date
								// is kept.
								record.setDiabetes_time(date.getTime() / 1000);
								case_time.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								change = true;
							}
						}, date.getYear() + 1900, date.getMonth(),
						date.getDate());
				pickerDialog.show();
				break;
			case R.id.case_type:
				flag = 3;
				dialog.setAction(ctype);
				dialog.show();
				break;
			case R.id.case_blood:
				flag = 2;
				dialog.setAction(btype);
				dialog.show();
				break;
			case R.id.case_history:
				flag = 1;
				dialog.setAction(htype);
				dialog.show();
				break;
			case R.id.case_weight:
				flag = 4;
				dialog.setAction(wtype);
				dialog.show();
				break;
			case R.id.case_complication:
				// Complications are edited in another screen; its result is handled in
				// onActivityResult under request code 101.
				if (dynamicRecord != null) {
					Intent intent = new Intent(MyCaseDetailActivity.this,
							MyComplicationActivity.class);
					intent.putExtra("complications",
							dynamicRecord.getComplications_selected());
					startActivityForResult(intent, 101);
				}
				break;
			case R.id.case_wine:
				flag = 7;
				selectDialog.show();
				break;
			case R.id.case_wine_type:
				flag = 5;
				dialog.setAction(winetype);
				dialog.show();
				break;
			case R.id.case_smoke:
				flag = 8;
				selectDialog.show();
				break;
			case R.id.case_exercise:
				flag = 9;
				selectDialog.show();
				break;
			case R.id.case_exercise_type:
				flag = 6;
				dialog.setAction(stype);
				dialog.show();
				break;
			case R.id.btn_save:
				save();
				break;
			}
		}
	};

	/**
	 * Handles the detail upload: on success it deletes the now-uploaded local files, flags
	 * MyCaseActivity to refresh, and closes this screen.
	 */
	OnResult onAddResult = new OnResult() {

		@Override
		public void onResult(int status, String msg, Map<String, Object> data) {
			if (status != 200) {
				Toast.makeText(MyCaseDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyCaseDetailActivity.this, "电子档案添加成功", Toast.LENGTH_SHORT).show();
				MyCaseActivity.refresh = true;
				if (files != null && files.size() > 0) {
					int len = files.size();
					for (int i = 0; i < len; i++) {
						files.get(i).delete();
					}
					// Empties the list after its files were deleted.
					files.removeAll(files);
				}
				finish();
			}
			// Runs on both outcomes so a failed upload can be retried.
			right.setOnClickListener(listener);
			btn_save.setOnClickListener(listener);
			btn_save.setText("保存");
			btn_save.setBackgroundResource(R.drawable.btn_blue_bg);
		}
	};

	/**
	 * Handles the online base record load; on failure or an empty result it keeps or creates a
	 * BaseRecord so the base fields can still be edited.
	 */
	OnResult onResult = new OnResult() {

		@Override
		public void onResult(int status, String msg, Map<String, Object> data) {
			if (status != 200) {
				Toast.makeText(MyCaseDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				if (record == null) {
					record = new BaseRecord();
				}
				case_time.setOnClickListener(listener);
				case_history.setOnClickListener(listener);
				case_blood.setOnClickListener(listener);
				case_type.setOnClickListener(listener);
			} else {
				record = (BaseRecord) data.get("record");
				if (record != null) {
					case_time.setText(StringHandler.formatDay(new Date(
							record.getDiabetes_time() * 1000)));
					if (record.getBlood_type() != -1) {
						case_blood.setText(btype[record.getBlood_type()]);
					}
					if (record.getDiabetes_type() != -1) {
						case_type.setText(ctype[record.getDiabetes_type()]);
					}
					if (record.getFamily_medical_history() != -1) {
						case_history
								.setText(htype[record
										.getFamily_medical_history()]);
					}
				} else {
					record = new BaseRecord();
				}
				case_time.setOnClickListener(listener);
				case_history.setOnClickListener(listener);
				case_blood.setOnClickListener(listener);
				case_type.setOnClickListener(listener);
			}
		}
	};

	/**
	 * Online counterpart of the offline detail load in init; on failure no adapter is set, so the
	 * picture grid stays empty.
	 */
	OnResult onDetialResult = new OnResult() {

		@Override
		public void onResult(int status, String msg, Map<String, Object> data) {
			if (status != 200) {
				Toast.makeText(MyCaseDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				dynamicRecord = (DynamicRecord) data.get("record");
				if (dynamicRecord != null) {
					if (dynamicRecord.getRecent_weight() != -1) {
						case_weight.setText(wtype[dynamicRecord
								.getRecent_weight()]);
					}
					if (StringHandler.isEmpty(dynamicRecord
							.getComplications_selected())) {
						case_complication.setText("无");
					} else {
						case_complication.setText("已设置");
					}

					case_wine.setText(dynamicRecord.getDrink_wine_times() + "");

					if (dynamicRecord.getDrink_wine_kind() != -1) {
						case_wine_type.setText(winetype[dynamicRecord
								.getDrink_wine_kind()]);
					}
					case_smoke.setText(dynamicRecord.getSmoke_times() + "");
					case_exercise.setText(dynamicRecord.getSports_times() + "");
					if (dynamicRecord.getSports_extent() != -1) {
						case_exercise_type.setText(stype[dynamicRecord
								.getSports_extent()]);
					}

					case_pics.setAdapter(adapter);
					case_pics.setOnItemClickListener(picItemClickListener);
				}
			}
		}
	};

	/**
	 * A failed base save sets change again so the next save retries it.
	 */
	OnResult onSaveResult = new OnResult() {

		@Override
		public void onResult(int status, String msg, Map<String, Object> data) {
			if (status != 200) {
				Toast.makeText(MyCaseDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				change = true;
			} else {
				Toast.makeText(MyCaseDetailActivity.this, "基本信息保存成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Grid of report pictures; a new record adds a trailing add-picture tile.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Count = report pictures plus 1 for the add tile when mdr_id is 0, e.g. 2 pictures in
			// a new record give 3.
			int num = 0;
			if (mdr_id == 0) {
				num = 1;
			}
			if (dynamicRecord != null && dynamicRecord.getReports() != null) {
				num += dynamicRecord.getReports().size();
			}
			return num;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mc_pic, null);

				holder = new ViewHolder();
				holder.pic_content = (ImageView) convertView
						.findViewById(R.id.pic_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell at position == report count, or any cell when reports are null, shows the
			// add icon.
			if (dynamicRecord != null && dynamicRecord.getReports() != null
					&& position != dynamicRecord.getReports().size()) {
				// New records hold the path returned in the cache extra, used as is; existing
				// records hold a URL that is prefixed with the domain string and loaded at width
				// by width.
				if (mdr_id == 0) {
					ir.getBitmap(
							holder.pic_content,
							dynamicRecord.getReports().get(position)
									.getImg_url(), 1);
				} else {
					ir.getBitmap(holder.pic_content, getString(R.string.domain) + dynamicRecord.getReports()
							.get(position).getImg_url(), 1, width, width);
				}
			} else {
				holder.pic_content.setImageResource(R.drawable.ic_mc_add_pic);
			}
			return convertView;
		}
	};

	/**
	 * Caches the image view of a recycled grid cell so getView skips findViewById.
	 */
	public static class ViewHolder {
		public ImageView pic_content;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 with result 102 brings back complications; request 103 with result 104
		// brings back a picture; other pairs are ignored.
		if (101 == requestCode
				&& 102 == resultCode) {
			if (data.hasExtra("complications") && dynamicRecord != null) {
				dynamicRecord.setComplications_selected(data
						.getStringExtra("complications"));
				if (StringHandler
						.isEmpty(data.getStringExtra("complications"))) {
					case_complication.setText("无");
				} else {
					case_complication.setText("已设置");
				}
			}
		} else if (103 == requestCode
				&& 104 == resultCode) {
			if (data.hasExtra("cache") && dynamicRecord != null) {
				if (dynamicRecord.getReports() == null) {
					// The report list is created on the first picture so getCount and the click
					// listener see it.
					dynamicRecord.setReports(new ArrayList<DynamicRecord.Report>());
				}
				DynamicRecord.Report report = new DynamicRecord.Report();
				report.setImg_url(data.getStringExtra("cache"));
				dynamicRecord.getReports().add(report);
				// The new report moves the add tile one position on, so the grid is redrawn.
				adapter.notifyDataSetChanged();
				if (files == null) {
					files = new ArrayList<File>();
				}
				// The file path is kept separately from the display path so it can be uploaded and
				// later deleted.
				files.add(new File(data.getStringExtra("filename")));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle events are passed to TestinAgent here and in onStop.
		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
}
