/*
 * Binds a list of check reports to list rows, each showing a square thumbnail a quarter of the
 * activity's screen width less 40 wide. Row 0 can instead show a bitmap the activity holds in
 * reportBitmap. That bitmap is shown once and then cleared on the activity, so later binds of row
 * 0 load the report thumbnail from the server like every other row. Network thumbnails go through
 * a Volley ImageLoader built on one process-wide request queue.
 */
package com.privavo.cloud.ui.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.CheckReport;
import com.privavo.cloud.ui.tools.IconBitmapCache;

import java.util.List;

public class CheckReportAdapter extends BaseAdapter{
	private List<CheckReport> reports;

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller has to refresh
	 * the list view itself.
	 */
	public void setReports(List<CheckReport> reports){
		this.reports = reports;
	}
	final CheckReportActivity activity;

	/**
	 * Created on the first construction and then reused by every adapter; it is built from the
	 * application context, so it does not hold on to an activity.
	 */
	private static RequestQueue sharedRequestQueue;

	private RequestQueue requestQueue;
	ImageLoader imageLoader;

	public CheckReportAdapter(CheckReportActivity activity, Context context, List reports) {
		this.activity = activity;
		if (sharedRequestQueue == null) {
			sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		this.requestQueue = sharedRequestQueue;
		this.reports = reports;
		// Each adapter gets its own ImageLoader, but all of them pass the shared queue and the
		// same IconBitmapCache instance.
		this.imageLoader = new ImageLoader(requestQueue, IconBitmapCache.getInstance());
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReportViewHolder holder = null;

		if(position == 0 && activity.reportBitmap != null){
			Log.i("头条id是", activity.reports.get(0).getId()+","+position);

			convertView = LayoutInflater.from(activity).inflate(R.layout.medical_report_item,
					null);
			ImageView reportImage = (ImageView) convertView.findViewById(R.id.medical_report_item_image);
			ViewGroup.LayoutParams params = reportImage.getLayoutParams();
			// Example: a screenWidth of 1080 gives (1080 - 40) / 4 = 260 pixels for both sides.
			params.height = (int) ((activity.screenWidth - 40) / 4f);//set Height for image
			params.width = (int) ((activity.screenWidth - 40) / 4f);//set Width for image
			reportImage.setLayoutParams(params);
			if(activity.reportBitmap!=null){
				reportImage.setImageBitmap(activity.reportBitmap);
			}else{
				Bitmap bm = BitmapFactory.decodeFile(activity.reportFile.getAbsolutePath());
				if(bm!=null){
					reportImage.setImageBitmap(bm);
				}
			}
			// The tagged holder carries a detached NetworkImageView. Because this layout has no
			// report_item_net_icon, the check below never reuses this view for a network row.
			holder = new ReportViewHolder(activity);
			holder.imageView = new NetworkImageView(activity);
			convertView.setTag(holder);
			// Clearing the bitmap makes this branch run only once for each bitmap the activity
			// sets.
			activity.reportBitmap = null;
		}else{
			// A recycled view is reused only if it came from the network layout; otherwise a fresh
			// one is inflated and sized the same way.
			if (convertView == null || convertView.findViewById(R.id.report_item_net_icon) == null) {
				holder = new ReportViewHolder(activity);
				convertView = LayoutInflater.from(activity).inflate(R.layout.medical_report_item_net,
						null);
				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.report_item_net_icon);
				ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
				params.height = (int) ((activity.screenWidth - 40) / 4f);//set Height for image
				params.width = (int) ((activity.screenWidth - 40) / 4f);//set Width for image
				holder.imageView.setLayoutParams(params);
				convertView.setTag(holder);
			}else {
				holder = (ReportViewHolder) convertView.getTag();
			}
			String url = reports.get(position).thumb_url;
			// The thumbnail path is appended directly to the application domain to form the full
			// URL.
			holder.imageView.setImageUrl(CloudApplication.urlDomain + url, imageLoader);
		}
		return convertView;
	}
}
