/*
 * Builds the health-knowledge home screen: nine fixed category tiles, a search box, an icon grid
 * and a banner pager, the last two filled from one network request issued in initViews. When
 * resultCallback gets code 200 it stores the icon and head-image lists. showBanners then fills
 * parallel title, view and wiki-id lists, showIcons fills the grid, and addBannerDots adds one dot
 * per banner and starts a thread that messages the handler every three seconds. Icon and banner
 * taps look up ids by position in those lists, tiles pass fixed ids, and onDestroy interrupts the
 * thread.
 */
package com.privavo.cloud.ui.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.im.utils.ImageUtils2;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.HeadImage;
import com.privavo.cloud.models.IconItem;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewHealthKnowledgeActivity extends CloudBaseActivity {
    ViewPager bannerPager;
    /**
     * bannerViews, bannerTitles and wikiIds are parallel lists rebuilt by showBanners; entry i of
     * each belongs to the banner at pager position i, which is also the tag on that banner's view.
     */
    List<ImageView> bannerViews;
    List<Integer> wikiIds;
    ImageView backButton;
    TextView titleView, searchText, bannerTitleView;
    LinearLayout dotsLayout;
    /**
     * One indicator dot per banner, added by addBannerDots in banner order; onPageSelected indexes
     * it by page position, so its size must match the banner count.
     */
    List<ImageView> dots;
    List<HeadImage> headImages;
    List<String> bannerTitles;
    GridView iconGrid;
    List<IconItem> icons;
    /**
     * Ids of the loaded icons in the same order as icons, collected in resultCallback.
     */
    List<Integer> iconIds;
    BannerHandler handler;
    /**
     * Last page selected in the banner pager, written by onPageSelected; starts at 0.
     */
    int currentPage = 0;
    LinearLayout exerciseLayout, dietLayout, medicationLayout, monitorLayout, concurrentLayout, type1Layout, type2Layout, childrenLayout, gestationalLayout;
    private View noNetworkView;
    KeyboardHelper keyboardHelper;
    /**
     * Timer thread started by addBannerDots and kept so that onDestroy can interrupt it.
     */
    Thread bannerThread;

    EditText searchEdit;
    private ImageView searchIcon;
    Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_health_knowledge);
        initViews();
        // The handler is created after initViews has already issued the request; the banner thread
        // first uses it only after a three-second sleep.
        handler = new BannerHandler(this);
    }

    @SuppressLint("NewApi")
    private void initViews() {

        exerciseLayout = (LinearLayout) findViewById(R.id.ll_exercise);
        dietLayout = (LinearLayout) findViewById(R.id.ll_diet);
        medicationLayout = (LinearLayout) findViewById(R.id.ll_medication);
        monitorLayout = (LinearLayout) findViewById(R.id.ll_monitor);
        concurrentLayout = (LinearLayout) findViewById(R.id.ll_concurrent);
        type1Layout = (LinearLayout) findViewById(R.id.ll_type_1);
        type2Layout = (LinearLayout) findViewById(R.id.ll_type_2);
        gestationalLayout = (LinearLayout) findViewById(R.id.ll_gestational);
        childrenLayout = (LinearLayout) findViewById(R.id.ll_children);

        // All nine category tiles share one listener that maps the tapped view id to a category id
        // and title.
        exerciseLayout.setOnClickListener(categoryClickListener);
        dietLayout.setOnClickListener(categoryClickListener);
        medicationLayout.setOnClickListener(categoryClickListener);
        monitorLayout.setOnClickListener(categoryClickListener);
        concurrentLayout.setOnClickListener(categoryClickListener);
        type1Layout.setOnClickListener(categoryClickListener);
        type2Layout.setOnClickListener(categoryClickListener);
        gestationalLayout.setOnClickListener(categoryClickListener);
        childrenLayout.setOnClickListener(categoryClickListener);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        searchText = (TextView) findViewById(R.id.header_menu_text);
        bannerTitleView = (TextView) findViewById(R.id.tv_banner_title);
        titleView.setText("健康知识");
        searchText.setText("搜索");
        searchText.setOnClickListener(searchTextClickListener);

        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        iconGrid = (GridView) findViewById(R.id.gridview);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        // The banner title, dots, pager and header search text all start out GONE.
        bannerTitleView.setVisibility(View.GONE);
        dotsLayout.setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        dots = new ArrayList<ImageView>();

        searchButton = (Button) findViewById(R.id.bt_search_list_button);
        searchButton.setOnClickListener(searchClickListener);

        searchEdit = (EditText) findViewById(R.id.et_search_list);
        searchIcon = (ImageView) findViewById(R.id.iv_search_list);
        searchEdit.setOnClickListener(searchClickListener);
        searchIcon.setOnClickListener(searchClickListener);
        searchEdit.setOnEditorActionListener(editorActionListener);

        // Not focusable at first, so the first tap reaches searchClickListener instead of opening
        // the keyboard; that listener then makes the field editable.
        searchEdit.setFocusable(false);
        searchEdit.addTextChangedListener(searchTextWatcher);

        noNetworkView = findViewById(R.id.rl_banner);

        HttpHandler httpHandler = new HttpHandler();
        // Network state is checked once here; the no-network view shown below is hidden again only
        // by showIcons after a successful response.
        boolean hasNetwork = httpHandler.isNetworkConnected(this);

        noNetworkView = findViewById(R.id.no_network_view);
        if (!hasNetwork) {
            if (noNetworkView != null)
                noNetworkView.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(backClickListener);
        // The response arrives in resultCallback, which builds the banners, the icon grid and the
        // dots.
        GlucoseRequest.getNewHealthKnowleges(resultCallback);
        // Long press replaces the primary clip with a plain-text copy of its first item's text,
        // and returns false so the press is not consumed and the default handling still runs.
        searchEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();

                if (clip != null && clip.getItemCount() > 0) {
                    ClipData newPlainTextClip = ClipData.newPlainText("text/plain", clip.getItemAt(0).getText());
                    clipboard.setPrimaryClip(newPlainTextClip);
                }
                return false;
            }
        });
    }

    /**
     * Only logs each change; searches start from the IME action, the search icon or the search
     * button.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("onTextChanged", "" + s);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("beforeTextChanged", "" + s);

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("afterTextChanged", "" + s.toString());

        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                // The IME search action opens the find screen with the trimmed text even when it
                // is empty; returning false leaves the action unconsumed.
                case EditorInfo.IME_ACTION_SEARCH:
                    Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeFindActivity.class);
                    intent.putExtra("keyword", searchEdit.getText().toString().trim());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // First tap on the field: make it focusable, focus it and show the keyboard, then
                // drop this click listener so later taps just edit the text.
                case R.id.et_search_list:
                    keyboardHelper = new KeyboardHelper(searchEdit);
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    keyboardHelper.showKeyboard();
                    searchEdit.setOnClickListener(null);
                    break;
                // Icon and button behave alike: a non-empty trimmed keyword, e.g. "  abc "
                // becoming "abc", opens the find screen, while a blank one shows a toast.
                case R.id.iv_search_list:
                    String keyword = searchEdit.getText().toString().trim();
                    if (keyword.length() > 0) {
                        Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeFindActivity.class);
                        intent.putExtra("keyword", keyword);
                        startActivity(intent);
                    } else {
                        Toast.makeText(NewHealthKnowledgeActivity.this, "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_search_list_button:
                    String findTxt = searchEdit.getText().toString().trim();
                    if (findTxt.length() > 0) {
                        Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeFindActivity.class);
                        intent.putExtra("keyword", findTxt);
                        startActivity(intent);
                    } else {
                        Toast.makeText(NewHealthKnowledgeActivity.this, "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    View.OnClickListener searchTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeFindActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Adds one dot per head image, each with weight 1 and 5-pixel side margins so the dots share
     * the row, and marks the first one white as the current page.
     */
    final void addBannerDots(List<HeadImage> headImages) {

        if (headImages.size() > 0) {
            Resources res = getResources();
            for (int i = 0; i < headImages.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(ImageUtils2.getInstance().readBitmap(res, R.drawable.circle_black));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layoutParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(layoutParams);
                dots.add(imageView);
                dotsLayout.addView(imageView);
            }
            dots.get(0).setImageBitmap(ImageUtils2.getInstance().readBitmap(res, R.drawable.circle_white));
            bannerThread = new Thread(new Runnable() {//每3秒通知一次 handler 切换 Banner
                @Override
                public void run() {
                    // The loop stops when onDestroy interrupts the thread: an interrupt during
                    // sleep throws InterruptedException and returns, and one between sleeps ends
                    // the loop check.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(3000);
                            handler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                }
            });
            bannerThread.start();
        }
    }

    /**
     * Grid positions follow the order of icons, which iconClickListener relies on; a successful
     * load also hides the no-network view.
     */
    final void showIcons(List<IconItem> icons) {
        IconItemAdapter iconAdapter = new IconItemAdapter(this, icons);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(iconClickListener);
        if (noNetworkView != null)
            noNetworkView.setVisibility(View.INVISIBLE);
    }

    final void showBanners(List<HeadImage> headImages) {

        bannerTitles = new ArrayList<String>();
        bannerViews = new ArrayList<ImageView>();
        wikiIds = new ArrayList<Integer>();

        // One request queue serves every banner image; each view gets its own ImageLoader over
        // that queue and the shared IconBitmapCache.
        RequestQueue mQueue = IconItemAdapter.obtainQueue(this);
        for (int i = 0; i < headImages.size(); i++) {
            HeadImage headImage = headImages.get(i);
            String imageUrl = headImage.getWiki_cover();
            // Cover paths are appended to the domain: a cover of /img/a.png loads from urlDomain
            // followed by /img/a.png.
            imageUrl = CloudApplication.urlDomain + imageUrl;
            NetworkImageView imageView = new NetworkImageView(this);
            ImageLoader mImageLoader = new ImageLoader(mQueue, IconBitmapCache.getInstance());
            imageView.setImageUrl(imageUrl, mImageLoader);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(bannerClickListener);
            // The tag holds the banner's index, which bannerClickListener uses to look up wikiIds.
            imageView.setTag(Integer.valueOf(i));
            bannerTitles.add(headImage.getWiki_title());
            bannerViews.add(imageView);
            wikiIds.add(headImage.getWiki_id());
        }

        // Each list gains one entry per head image, so all three are either empty or filled
        // together.
        if (bannerTitles.size() > 0 && bannerViews.size() > 0 && wikiIds.size() > 0) {
            setupBannerPager();
        } else {
            Toast.makeText(this, "获取数据有误！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupBannerPager() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(this);
        bannerPager.setAdapter(bannerPagerAdapter);
        // The title shown first is that of whatever item the pager reports as current right after
        // the adapter is set.
        int cur = bannerPager.getCurrentItem();
        if (bannerTitles.size() > 0)
            bannerTitleView.setText(bannerTitles.get(cur));
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
//                表示第position个View被选中
                bannerTitleView.setText(bannerTitles.get(position));
                Resources res = getResources();
                // Resets every dot to black, then whitens the selected one; dots needs at least
                // position+1 entries, which addBannerDots provides by creating one per head image,
                // the same list that sized the banners.
                for (int i = 0; i < dots.size(); i++) {
                    Bitmap bitmap = ImageUtils2.getInstance().readBitmap(res, R.drawable.circle_black);
                    dots.get(i).setImageBitmap(bitmap);
                }
                Bitmap bitmap = ImageUtils2.getInstance().readBitmap(res, R.drawable.circle_white);
                dots.get(position).setImageBitmap(bitmap);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeListActivity.class);
            // Each tile passes a fixed category id from 1 to 9 and a title to the list screen;
            // ll_children sends 9 and ll_gestational sends 8.
            switch (v.getId()) {
                case R.id.ll_exercise:
                    intent.putExtra("id", 1);
                    intent.putExtra("title", "运动");
                    break;
                case R.id.ll_diet:
                    intent.putExtra("id", 2);
                    intent.putExtra("title", "饮食");
                    break;
                case R.id.ll_medication:
                    intent.putExtra("id", 3);
                    intent.putExtra("title", "用药");
                    break;
                case R.id.ll_monitor:
                    intent.putExtra("id", 4);
                    intent.putExtra("title", "监测");
                    break;
                case R.id.ll_concurrent:
                    intent.putExtra("id", 5);
                    intent.putExtra("title", "并发症");
                    break;
                case R.id.ll_type_1:
                    intent.putExtra("id", 6);
                    intent.putExtra("title", "I型糖尿病");
                    break;
                case R.id.ll_type_2:
                    intent.putExtra("id", 7);
                    intent.putExtra("title", "II型糖尿病");
                    break;
                case R.id.ll_children:
                    intent.putExtra("id", 9);
                    intent.putExtra("title", "儿童糖尿病");
                    break;
                case R.id.ll_gestational:
                    intent.putExtra("id", 8);
                    intent.putExtra("title", "妊娠糖尿病");
                    break;
            }
            startActivity(intent);
        }
    };
    OnResult resultCallback = new OnResult() {
        @Override
        public void onResult(int resultCode, String resultMessage, Map<String, Object> data) {
            // On code 200 the data map is expected to carry the icon list under icons and the
            // banner list under headImages.
            if (resultCode == 200) {//请求成功
                icons = (List<IconItem>) data.get("icons");
                headImages = (List<HeadImage>) data.get("headImages");
                iconIds = new ArrayList<Integer>();
                for (int i = 0; i < icons.size(); i++) {
                    IconItem iconItem = icons.get(i);
                    int iconId = iconItem.getId();
                    iconIds.add(iconId);

                }
                // Banners, grid and dots are built only when both lists are non-empty; showBanners
                // runs before addBannerDots, so the banner lists and dots exist before the thread
                // starts sending messages.
                if (headImages.size() > 0 && icons.size() > 0) {
                    showBanners(headImages);
                    showIcons(icons);
                    addBannerDots(headImages);
                } else {
                    Toast.makeText(NewHealthKnowledgeActivity.this, "获取数据有误！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other result code shows the message returned with it.
                Toast.makeText(NewHealthKnowledgeActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };
    AdapterView.OnItemClickListener iconClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("点击了：" + position + ",id为：" + icons.get(position).getId());
            // position indexes icons directly because the grid adapter was built from the same
            // list; tapping the third cell reads icons.get(2) for both id and name.
            int iconId = icons.get(position).getId();
            Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeListActivity.class);
            intent.putExtra("id", iconId);
            intent.putExtra("title", icons.get(position).getName());
            startActivity(intent);
        }
    };
    View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int wikiId = 0;
            // The (int) cast unboxes the Integer tag, and every case reduces to wikiIds at that
            // index; a banner tagged 2 opens the detail page for wikiIds.get(2).
            switch ((int) v.getTag()) {
                case 0:
                    wikiId = wikiIds.get(0);
                    break;
                case 1:
                    wikiId = wikiIds.get(1);
                    break;
                case 2:
                    wikiId = wikiIds.get(2);
                    break;
                default:
                    wikiId = wikiIds.get((Integer) v.getTag());
            }
            Intent intent = new Intent(NewHealthKnowledgeActivity.this, HealthKnowledgeDetailActivity.class);
            intent.putExtra("wiki_id", wikiId);
            startActivity(intent);
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewHealthKnowledgeActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Interrupting the thread stops its loop so it sends no more messages to the handler after
        // the activity is gone; bannerThread stays null if no banners were loaded.
        if (bannerThread != null)
            bannerThread.interrupt();
        super.onDestroy();
    }

}
