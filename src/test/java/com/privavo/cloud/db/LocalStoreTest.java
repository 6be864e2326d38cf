/*
 * Tests the xUtils-backed DAOs for saved accounts, tasks and cached knowledge entries. Each test
 * makes a DAO on the Robolectric application context, saves entities and checks the lookups. The
 * @Config swaps in a plain Application, so CloudApplication's start-up does not run for these
 * tests.
 */
package com.privavo.cloud.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The xUtils-backed stores: accounts, tasks and the knowledge cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the mobile and password are set; the mobile is what the account rows are matched by.
     */
    private static User user(String mobile, String password) {
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(password);
        return user;
    }

    @Test
    public void accountsAreKeyedByMobileAndListedNewestFirst() throws Exception {
        UserDao users = new UserDao(context);
        users.saveUser(user("13800000001", "old"));
        // The pauses keep the three saves apart in time, which the newest-first order checked
        // below depends on.
        Thread.sleep(5);
        users.saveUser(user("13800000002", "pw2"));
        Thread.sleep(5);
        // The same mobile updates the existing row, so two accounts remain and the stored password
        // becomes "new".
        users.saveUser(user("13800000001", "new")); // a login again updates the same row

        List<User> all = users.findAllUsers();
        assertEquals(2, all.size());
        // 13800000001 counts as latest because it was saved last, even though it was first
        // inserted before 13800000002.
        assertEquals("13800000001", users.findLatest().getMobile());
        assertEquals("new", users.findByMobile("13800000001").getPassword());
        // Newest first gives [13800000001, 13800000002], so the other account sits at index 1.
        assertEquals("13800000002", all.get(1).getMobile());

        // Passing only the mobile, with a null password, is enough to delete the row.
        users.delete(user("13800000002", null));
        assertNull(users.findByMobile("13800000002"));
    }

    @Test
    public void tasksAreUpdatedByItemIdAndClearedOnLogout() {
        TaskDao tasks = new TaskDao(context);
        Task sign = new Task();
        sign.setItemId(7);
        sign.setGroupId(1);
        sign.setName("每日签到");
        sign.setReward("+5");
        tasks.save(sign);
        sign.setAlready(1);
        // Saving the same item id 7 again updates the row instead of adding one, so group 1 has
        // one task whose already flag is 1.
        tasks.save(sign);

        assertEquals(1, tasks.findByGroupId(1).size());
        assertEquals(1, tasks.findByItemId(7).getAlready());
        // deleteAll empties the task table, as happens on logout.
        tasks.deleteAll();
        assertEquals(0, tasks.findAll().size());
    }

    @Test
    public void knowledgeCacheKeepsTheNewest21OfAnIcon() {
        KnowledgeDao knowledge = new KnowledgeDao(context);
        for (int i = 1; i <= 25; i++) {
            // Parsing JSON sets the wiki_id and update_time fields through their serialized names;
            // entry i gets update time 1000 + i, so 1001 to 1025.
            Knowledge k = new Gson().fromJson("{\"wiki_id\":" + i + ",\"update_time\":" + (1000 + i) + "}", Knowledge.class);
            k.setIconId(3);
            knowledge.save(k);
        }
        // Of 25 saved entries only 21 are kept, so four drop out: wiki ids 1 to 4, the ones with
        // the lowest update times.
        assertEquals(21, knowledge.countByIconId(3));
        assertNull(knowledge.findByWikiId(4));
        // findLatestByIconId returns wiki id 5, the kept entry with the lowest update time (1005).
        assertEquals(5, knowledge.findLatestByIconId(3).getWiki_id());
    }
}
