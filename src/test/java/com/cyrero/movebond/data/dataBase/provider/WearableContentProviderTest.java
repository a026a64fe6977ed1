/*
 * Registers the content provider under its authority and runs an insert, a filtered query, a
 * single-row query and a delete on the sports summary table through the application's
 * ContentResolver, checking each result.
 */
package com.cyrero.movebond.data.dataBase.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's tables, reached as the other processes reach them: through the provider's authority. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WearableContentProviderTest {

    private WearableContentProvider provider;

    @After
    public void tearDown() {
        // Shuts down the provider the test set up.
        provider.shutdown();
    }

    @Test
    public void rowsInsertedThroughTheAuthorityAreReadBack() {
        provider = Robolectric.setupContentProvider(WearableContentProvider.class, DBEntityContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri summaries = Uri.parse("content://" + DBEntityContract.AUTHORITY + "/"
                + DBEntityContract.CONTENT_URI_PATH_SPORTS_SUMMARY);
        ContentValues values = new ContentValues();
        values.put("user_id", "u1");
        values.put("date", 20261217L);
        values.put("totalSteps", 8123);
        // The returned Uri names the new row. It is reused below for the single-row query and for
        // the delete.
        Uri row = resolver.insert(summaries, values);
        assertNotNull(row);

        Cursor cursor = resolver.query(summaries, null, "user_id=?", new String[]{"u1"}, null);
        assertTrue(cursor.moveToFirst());
        // The stored step count must come back unchanged when the row is selected by its user_id.
        assertEquals(8123, cursor.getInt(cursor.getColumnIndex("totalSteps")));
        cursor.close();
        Cursor one = resolver.query(row, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();
        // delete returns the number of rows removed, which must be exactly the one inserted.
        assertEquals(1, resolver.delete(row, null, null));
    }
}
