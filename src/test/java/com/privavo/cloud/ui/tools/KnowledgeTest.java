/*
 * Checks the health knowledge screens under Robolectric against a class-wide local server, without
 * logging in. Each screen is built with the extras the previous screen would pass, and its list is
 * awaited through the loaded helper. A tap is judged by the intent it starts: the home tile opens
 * a category with its id and title, and a category row or search hit opens the detail screen. The
 * detail screen loads the article URL and runs a JavaScript call for the font button. The category
 * test also reads KnowledgeDao to confirm that articles are stored locally.
 */
package com.privavo.cloud.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.db.KnowledgeDao;
import com.privavo.cloud.models.Knowledge;
import com.valvidor.tangguoyun.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Health knowledge: a category's articles, the search, and reading one article. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
    /**
     * Starts the server before the first test and stops it after the last.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();

    /**
     * Asserts that the list gets an adapter with at least one row, then returns the list so it can
     * be used inline.
     */
    private static ListView loaded(ListView list) throws InterruptedException {
        assertTrue(Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    @Test
    public void theHomeLoadsItsIconsAndATileOpensItsCategory() throws Exception {
        NewHealthKnowledgeActivity screen = Robolectric.buildActivity(NewHealthKnowledgeActivity.class).setup().get();
        GridView icons = (GridView) screen.findViewById(R.id.gridview);
        assertTrue(Backend.until(() -> icons.getAdapter() != null && icons.getAdapter().getCount() > 0));
        // The diet tile must open the category list with id 2 and the title 饮食.
        screen.findViewById(R.id.ll_diet).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(HealthKnowledgeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("id", 0));
        assertEquals("饮食", list.getStringExtra("title"));
    }

    @Test
    public void aCategoryListsItsArticlesNewestFirstAndKeepsThemForOffline() throws Exception {
        Intent intent = new Intent().putExtra("id", 1).putExtra("title", "运动");
        HealthKnowledgeListActivity screen = Robolectric.buildActivity(HealthKnowledgeListActivity.class, intent).setup().get();
        ListView list = loaded((ListView) screen.findViewById(R.id.knowledge_list));
        // The newest article of category 1 comes first.
        assertEquals("餐后散步的好处", ((Knowledge) list.getAdapter().getItem(0)).getWiki_title());
        // Both articles of category 1 are also written to the local database under icon id 1.
        assertEquals(2, new KnowledgeDao(screen).findAllByIconId(1).size());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HealthKnowledgeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping row 0 opens the detail screen with that article's wiki_id, 5.
        assertEquals(5, detail.getIntExtra("wiki_id", 0));
    }

    @Test
    public void aKeywordFindsTheArticlesThatHoldIt() throws Exception {
        // The keyword arrives as an extra, and the search runs when the screen starts.
        Intent intent = new Intent().putExtra("keyword", "西兰花");
        HealthKnowledgeFindActivity screen = Robolectric.buildActivity(HealthKnowledgeFindActivity.class, intent).setup().get();
        ListView list = loaded((ListView) screen.findViewById(R.id.food_cate_list));
        // Footer views are subtracted so that only article rows are counted, and exactly one
        // article matches.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        shadowOf(list).performItemClick(0);
        // The detail intent carries the title under the key "wiki_tittle", spelled as the screen
        // reads it.
        assertEquals("每日一菜：清炒西兰花", shadowOf(screen).getNextStartedActivity().getStringExtra("wiki_tittle"));
    }

    @Test
    public void anArticleIsReadFromTheServerAndItsFontChangedByThePage() throws Exception {
        Intent intent = new Intent().putExtra("wiki_id", 5).putExtra("wiki_tittle", "餐后散步的好处");
        HealthKnowledgeDetailActivity screen = Robolectric.buildActivity(HealthKnowledgeDetailActivity.class, intent).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.hk_content);
        // The article is loaded as a page from the server's /wiki/read/ path for its id.
        assertEquals(CloudApplication.urlDomain + "/wiki/read/5/", shadowOf(page).getLastLoadedUrl());
        screen.findViewById(R.id.hk_fsadd).performClick();
        // The font-enlarge button calls fontZoomA in the loaded page through a javascript: URL
        // instead of loading the article again.
        assertEquals("javascript:fontZoomA()", shadowOf(page).getLastLoadedUrl());
    }
}
