package kz.bravevan.agent.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;

/**
 * Test support. DBHelper and ORMLite's OpenHelperManager keep the helper in static fields, which
 * outlive the application Robolectric creates for each test, so a later test would go on writing
 * into an earlier test's database. Forgetting them makes the next DBHelper.getInstance open the
 * database of the running test's application.
 */
public final class FreshDatabase {

    private FreshDatabase() {
    }

    public static void reset() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DBHelper old = (DBHelper) instance.get(null);
        if (old != null) {
            old.close();
        }
        instance.set(null, null);
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
    }
}
