/*
 * Lists the user's check-report images in a grid, uploads a new one picked through
 * SelectPicActivity, and deletes one after a long-press. Each onResume asks UserRequest.getReport
 * for the list, and reportsResult swaps in the returned list together with a fresh adapter. An
 * upload runs from onActivityResult through uploadReport to uploadResult, which appends an entry
 * holding only the new id and then fetches the list again. A delete keeps the long-pressed
 * position in selectedPosition, confirms it in a dialog and removes that entry when the server
 * answers 200.
 */
package com.privavo.cloud.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.CheckReport;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.SelectPicActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.EffectPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckReportActivity extends CloudBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkreport);
		initViews();
	}

	ImageView back;
	TextView title;
	TextView right;
	GridView gridView;
	List<CheckReport> reports;
	CheckReportAdapter adapter;
	SessionManager session = SessionManager.getInstance();
	/**
	 * Display size in pixels, read once in initViews.
	 */
	float screenHeight = 0f;
	float screenWidth = 0f;
	EffectPickerDialog deleteDialog;
	/**
	 * The picked file, set in onActivityResult and again in uploadReport before it is sent.
	 */
	File reportFile;
	Bitmap reportBitmap;

	public void initViews(){
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		back = (ImageView) findViewById(R.id.item1);
		title = (TextView) findViewById(R.id.title);
		right = (TextView) findViewById(R.id.item3);
		gridView = (GridView) findViewById(R.id.grid_view);
		title.setText("检查报告");
		right.setText("上传");
		back.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		reports = new ArrayList<CheckReport>();
		// Starts empty; the grid fills once reportsResult replaces the list with the server's.
		adapter = new CheckReportAdapter(CheckReportActivity.this, CheckReportActivity.this, reports);
		gridView.setAdapter(adapter);
		
		//设置条目点击事件监听
		gridView.setOnItemClickListener(itemClickListener);
		//设置条目长按事件监听
		gridView.setOnItemLongClickListener(itemLongClickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item1:
				finish();
				break;
			case R.id.item3:
				Intent i = new Intent(CheckReportActivity.this, SelectPicActivity.class);
				i.putExtra("isNeedCut", false);
				i.putExtra("shape", 3);
				// The picked path comes back in onActivityResult, matched on pickRequestCode.
				startActivityForResult(i, pickRequestCode);
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("checkreport", "点击了gv条目" + position);
			// The report's URL is appended to the server domain to form the full image address
			// passed to the viewer.
			String imageUrl = CloudApplication.urlDomain + reports.get(position).getUrl();
			Intent i = new Intent(CheckReportActivity.this, DisplayBigImageActivity.class);
			i.putExtra("imageUrl", imageUrl);
			Log.d("图片路径", imageUrl);
			startActivity(i);
		}
	};
	/**
	 * Written on each long-press and read both when the delete is confirmed and when the server
	 * replies, so it identifies the entry across the dialog and the network call.
	 */
	int selectedPosition = AdapterView.INVALID_POSITION;
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("checkreport", "长按了gv条目" + position);
			selectedPosition = position;
			// The dialog is built on the first long-press and reused afterwards.
			if (deleteDialog == null) {
				deleteDialog = new EffectPickerDialog(CheckReportActivity.this);
				deleteDialog.setDialogTitle("是否删除？");
				deleteDialog.setItems(new String[] { "确定", "取消" });
				deleteDialog.setOnItemClickListener(deleteDialogListener);
			}
			deleteDialog.show();
			return true;
		}
	};
	
	AdapterView.OnItemClickListener deleteDialogListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only item 0 sends the delete request; either choice closes the dialog.
			if (position == 0) {//删除
				UserRequest.deleteReport(getResources(), reports.get(selectedPosition).getId(), deleteResult);
			}
			deleteDialog.dismiss();
		}
	};
	
	OnResult deleteResult = new OnResult() {
		
		@Override
		public void onResult(int code, String message, Map<String, Object> response) {
			if (code == 200) {
				// Removes by the position stored at long-press time, not by report id.
				reports.remove(selectedPosition);
				adapter.notifyDataSetChanged();//更新
				ToastUtils.getInstance(CheckReportActivity.this).showTipToast(16, "删除成功！");
			}else{
				ToastUtils.getInstance(CheckReportActivity.this).showTipToast(16, "删除失败！");
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		UserRequest.getReport(getResources(), reportsResult);
	}

	private ProgressDialog loadingDialog;

	public void showLoadingDialog() {
		// Not cancelable, so it stays up until uploadResult dismisses it, which happens on success
		// and on failure alike.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍等");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	OnResult uploadResult = new OnResult() {

		@Override
		public void onResult(int code, String message, Map<String, Object> response) {
			dismissLoadingDialog();
			if (code == 200) {// 上传成功
				ToastUtils.getInstance(CheckReportActivity.this).showTipToast(16, "上传成功！");
				// The appended entry carries only the id; the getReport call below then replaces
				// the whole list.
				if (response != null) {
					String id = (String) response.get("id");
					Log.d("上传图片的id为：", id);
					addReport(id);
				}
				UserRequest.getReport(getResources(), reportsResult);
			} else {// 上传失败
				ToastUtils.getInstance(CheckReportActivity.this).showTipToast(16, "上传失败！");
			}

		}
	};
	
	public void addReport(String id){
		CheckReport report = new CheckReport();
		// A null or empty id leaves the entry without an id; a non-numeric id makes
		// Integer.parseInt throw NumberFormatException.
		if (id != null && id.length()>0) {
			
			int i=Integer.parseInt(id);
			Log.i("integer.parse", ""+i);
			report.setId(i);
		}
		reports.add(report);
		adapter.setReports(reports);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Request code shared by the upload button and onActivityResult.
	 */
	final int pickRequestCode = 2;

	public void uploadReport(Bitmap selectedPic, final File compressed, String filePath) {
		reportFile = compressed;
		Log.d("checkReport-fileName", reportFile.getName() + ",length:" + reportFile.length());
		if (selectedPic != null) {
			reportBitmap = selectedPic;
			Log.i("bitmap is null ?", "no");
		}
		showLoadingDialog();
		UserRequest.loadCheckReport(getResources(), reportFile, uploadResult);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code is ignored.
		if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
			String pic = data.getStringExtra("photo_path");
			if (pic != null) {
				// The scaled bitmap is only kept in reportBitmap; the upload sends the file at the
				// picked path.
				Bitmap newBitmap = SelectPicActivity.decodeSampledBitmap(pic, getWindowManager().getDefaultDisplay()
						.getWidth(), getWindowManager().getDefaultDisplay().getHeight());
				reportFile = new File(pic);
				uploadReport(newBitmap, reportFile, pic);
			}
		}
	}

	OnResult reportsResult = new OnResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int code, String message, Map<String, Object> response) {
			if (response != null) {
				// Unchecked cast: the response map is expected to hold a List<CheckReport> under
				// "reports".
				List<CheckReport> rslt = (List<CheckReport>) response.get("reports");
				if (rslt != null) {
					reports = rslt;
					Log.d("照片数量", reports.size() + "");
					// A new adapter is built because reports now refers to a different list from
					// the one the old adapter holds; the code is not checked, so only a null
					// response or missing list leaves the grid unchanged.
					adapter = new CheckReportAdapter(CheckReportActivity.this, CheckReportActivity.this, reports);
					gridView.setAdapter(adapter);
				}

			}
		}
	};

}
