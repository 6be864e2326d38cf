/*
 * Shows a paged, searchable list of doctors whose list footer serves as a load-more button, a
 * loading indicator and, after an empty search, a back-to-list button. Every request goes through
 * DoctorRequest.loadDoctors with a callback from currentCallback, which drops responses issued
 * before the latest search. Responses that get through reach loadResultCallback, which appends
 * pages, records totalPages and decides whether the footer stays. The footer click handler, search
 * and the result callback all share pageIndex, loading, keyword and searchReset. Tapping a doctor
 * opens its detail screen, and that screen's result updates the doctor's is_mydoctor flag in
 * place.
 */
package com.privavo.cloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelAdapter;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.doctor.DoctorDetailActivity;
import com.privavo.cloud.util.KeyboardHelper;

import java.util.List;
import java.util.Map;

public class DoctorTeamFragment extends CloudBaseFragment {
	
	ListView doctorList;
	
	/** filter tabs */
	TextView filterTab1;	

    TextView filterTab2;
    
    TextView filterTab3;
    
    /** search */
    EditText searchInput;
    
    ImageView searchIcon;
    
    /** footer elements */
    RelativeLayout footerView;
    LayoutInflater inflater;
    TextView footerText;
    RelativeLayout emptyLayout;
    TextView emptyTitle;
    TextView emptyMessage;
    
    /**
     * Empty means no search filter; the empty-result message is shown only when a non-empty
     * keyword returns nothing.
     */
    String keyword = "";
    /**
     * doctors is what the adapter shows and what click positions index into, while loadedDoctors
     * collects every page received so far.
     */
    List<Doctor> doctors;
    List<Doctor> loadedDoctors;
    /**
     * While true, footer taps are ignored, so a second request for the same page cannot start
     * before the first one answers.
     */
    boolean loading = false;
    /**
     * Last page requested; it is 1-based because it is incremented before each load-more request.
     */
    int pageIndex;
    int totalPages;
    int pageSize = 10;
    int doctorType = 1;
    /**
     * False only while the empty-search message is shown, so that the next footer tap clears the
     * keyword instead of loading more.
     */
    boolean searchReset = true;
    
    KeyboardHelper searchHelper;
    ModelAdapter<Doctor> adapter;
    private View cachedView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
    	// The view is built once and reused, so initViews and the first request run only once per
    	// fragment instance; a reused view is detached from its old parent before it is returned
    	// again.
    	if(cachedView != null){
    		if(cachedView.getParent() != null){
    			((ViewGroup)cachedView.getParent()).removeView(cachedView);
    		}
    	}else{
    		cachedView = inflater.inflate(R.layout.fragment_doctor, container, false);
    		initViews(cachedView, inflater);
    	}
		return cachedView;
    }
    
    public void initViews(View view, LayoutInflater inflater) {
    	this.inflater = inflater;
    	doctorList = (ListView) view.findViewById(R.id.doctor_list);
    	filterTab1 = (TextView) view.findViewById(R.id.filter_tab1);
    	filterTab2 = (TextView) view.findViewById(R.id.filter_tab2);
    	filterTab3 = (TextView) view.findViewById(R.id.filter_tab3);
    	searchInput = (EditText) view.findViewById(R.id.search_input);
    	searchIcon = (ImageView) view.findViewById(R.id.search_icon);
    	
    	searchHelper = new KeyboardHelper(searchInput);
    	searchHelper.hideKeyboard();
    	
    	// The footer sits after the last doctor, so its list position equals the doctor count,
    	// which is what the click listener checks.
    	footerView = (RelativeLayout) inflater.inflate(R.layout.list_footer, null);
    	footerText = (TextView) footerView.findViewById(R.id.footer_txt);
    	emptyLayout = (RelativeLayout) footerView.findViewById(R.id.empty_layout);
    	emptyTitle = (TextView) footerView.findViewById(R.id.empty_title);
    	emptyMessage = (TextView) footerView.findViewById(R.id.empty_message);
    	
    	doctorList.addFooterView(footerView, null, true);
    	
    	adapter = new ModelAdapter<Doctor>(CloudApplication.getInstance().getApplicationContext());
    	doctorList.setAdapter(adapter);
    	
    	doctorList.setOnItemClickListener(itemClickListener);
    	
		loading = true;
		footerText.setText("正在加载……");
		footerText.setBackgroundResource(R.drawable.refresh);
    	// pageIndex starts at 0, so this first request asks for page 1.
    	DoctorRequest.loadDoctors(keyword, ++pageIndex, pageSize, doctorType, currentCallback());
    	
    	searchInput.setOnEditorActionListener(editorActionListener);
	}

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        switch (actionId) {
		        case EditorInfo.IME_ACTION_SEARCH:
		        	search(searchInput.getText().toString());
		        	break;
	        }
	        // Returning false leaves the IME's default handling of the action in place.
	        return false;
	    }
    };
    
    public void search(String keyword){
    	searchHelper.hideKeyboard();
    	this.keyword = keyword;
    	doctors = null;
    	loadedDoctors = null;
    	pageIndex = 0;
    	// The result is pageIndex 1 for type 1, matching the page 1 requested below, so the next
    	// footer tap asks for page 2.
    	switch (doctorType) {
			case  1:
				pageIndex++;
				break;
		}
    	adapter.setItems(doctors);
		
		// The footer may have been removed when the last page loaded or when the list was empty,
		// and it must be back so the loading text shows.
		if(doctorList.getFooterViewsCount() == 0){
	    	doctorList.addFooterView(footerView, null, true);
		}
    	
    	loading =  true;
		footerText.setText("正在加载……");
		footerText.setBackgroundResource(R.drawable.refresh);
    	// Bumping the generation makes currentCallback discard any response still pending from the
    	// previous keyword.
    	requestGeneration++;
    	DoctorRequest.loadDoctors(DoctorTeamFragment.this.keyword, 1, pageSize, doctorType, currentCallback());
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			boolean load = false;
			int page;
			int dataCount = 0;
			if(doctors != null) dataCount = doctors.size();
			
			// A tap on the footer loads more only if no request is running. For example, with
			// pageIndex 2 and totalPages 3 it requests page 3, but at pageIndex 3 it falls through
			// with page 1 and no load.
			if(!loading && position == dataCount){
				switch (doctorType) {
					case  1:
						if ( pageIndex < totalPages) {
							page = ++pageIndex;
							load =  true;
							break;
						}
						// no further page: fall back to the first page
					default:
						page = 1;
						break;
				}
				
				if(load){
					loading =  true;
					footerText.setText("正在加载……");
					footerText.setBackgroundResource(R.drawable.refresh);
					DoctorRequest.loadDoctors(keyword, page, pageSize, doctorType, currentCallback());
				}else if (!searchReset){
					searchInput.setText("");
					DoctorTeamFragment.this.keyword = "";
					DoctorRequest.loadDoctors("", page, pageSize, 1, currentCallback());
					searchReset = true;
				}else{
					doctorList.removeFooterView(footerView);
				}
			}else if(position < dataCount){
				Intent intent = new Intent(CloudApplication.getInstance(), DoctorDetailActivity.class);
				intent.putExtra("extra_doctor_type", DoctorType.EXTERNAL);
				intent.putExtra("extra_doctor", doctors.get(position));  
				// Request code 1 is the one onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		}
    };
    
    private int requestGeneration;
    
    private OnResult currentCallback() {
    	// The generation is captured when the request is made and compared when the answer
    	// arrives. A page-2 response from generation 0 that lands after a search has raised the
    	// counter to 1 is ignored.
    	final int generation = requestGeneration;
    	return new OnResult() {
    		public void onResult(int code, String errMsg, Map<String, Object> data) {
    			if (generation == requestGeneration) {
    				loadResultCallback.onResult(code, errMsg, data);
    			}
    		}
    	};
    }
    
    OnResult loadResultCallback = new OnResult() {
		public void onResult(int code, String errMsg, Map<String, Object> data) {					
			footerText.setText("加载更多");
			footerText.setBackgroundResource(R.drawable.load_more);
			
			if(code!=200){
				Toast.makeText(CloudApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
				// The failed page is given back, so the next footer tap asks for it again.
				pageIndex--;
				loading = false;
			}else{
				switch (doctorType) {
					case  1:
						// The first page of a search starts the list, because search sets
						// loadedDoctors to null; later pages are appended to it.
						if(loadedDoctors == null)
							loadedDoctors =	(List<Doctor>) data.get("doctors");
						else
							loadedDoctors.addAll((List<Doctor>) data.get("doctors"));
						
						totalPages = (Integer) data.get("numpages");
						
						// The list is shown only when the response's type equals the current
						// doctorType; otherwise the pages are still collected but not displayed.
						if (doctorType == (Integer)data.get("type")){
							doctors = loadedDoctors;
							adapter.setItems(doctors);
						}
						
						// The footer is removed when nothing came back or the last page is
						// reached; the empty-search branch below adds it back as a return button.
						if (loadedDoctors == null || loadedDoctors.isEmpty() || pageIndex >= totalPages)
							doctorList.removeFooterView(footerView);
						
						if((loadedDoctors == null || loadedDoctors.isEmpty()) && !"".equals(keyword) &&  keyword != null){
							emptyLayout.setVisibility(View.VISIBLE);
							emptyTitle.setVisibility(View.VISIBLE);
							
							String highlight = "“" + keyword + "” ";
							SpannableString ss = new SpannableString(highlight + "尚未入住示例平台");
							// The keyword and its quotes are drawn in red. For keyword "abc",
							// highlight is “abc” plus a space, six characters, so the span covers
							// indices 0 to 6.
							ss.setSpan(new ForegroundColorSpan(Color.RED), 0, highlight.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							emptyMessage.setText(ss);
							emptyMessage.getPaint().setFakeBoldText(true);
							
							footerText.setText("返回列表");
							footerText.setBackgroundResource(R.drawable.load_more);
							doctorList.addFooterView(footerView);
							searchReset = false;
						}else{
							emptyLayout.setVisibility(View.GONE);
							emptyTitle.setVisibility(View.GONE);
						}
						break;
				}
				loading = false;
			}
		}
    };
    
	@Override
    public void onResume() {
		super.onResume();
		searchInput.setFocusable(true);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 1:
						long resultDoctorId = data.getLongExtra("extra_doctor_id", 0);
						int isMyDoctor = data.getIntExtra("is_my_doctor", 0);
						
						// Only the first doctor with the returned id is updated; if no doctor in
						// the shown list matches, nothing changes.
						for (Doctor doctor : doctors) {
							if (doctor.getId() == resultDoctorId) {
								doctor.is_mydoctor = isMyDoctor;
								adapter.notifyDataSetChanged();
								break;
							}
						}
						break;
				}
				break;
			default:
				break;
		}
    }    
    
    public void resetSearch(){
    	// An empty keyword reloads the unfiltered list from page 1 and drops any response still
    	// pending.
    	search("");
    }
}
