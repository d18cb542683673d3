/*
 * One Robolectric test drives the database bridge end to end. It checks the database path and
 * writes and reads rows with raw SQL. It maps JSON fields onto columns and reads rows both as
 * lists and keyed by a column. Finally it checks that clearing the cache leaves the table empty.
 */
package com.allatra.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBridgeTest {

    @Test
    public void modifiesAndSelectsTheDatabaseCopiedFromTheAssetAndCopiesItAgainAfterPurge() {
        AppDriver driver = AppDriver.launcher();
        assertTrue(driver.call("getLocalDBPath", null).endsWith("databases/allatra.db\""));
        assertEquals("[\"{\\\"code\\\":0}\"]",
                driver.call("dbModify", "{\"sql\":\"INSERT INTO dailyVocab(recordId, data) VALUES (1, 'cat')\"}"));
        assertEquals("[\"{\\\"result\\\":[{\\\"recordId\\\":\\\"1\\\",\\\"data\\\":\\\"cat\\\"}],\\\"code\\\":0}\"]",
                driver.call("dbSelect", "{\"sql\":\"SELECT * FROM dailyVocab\"}"));

        // JSON strings are stored as their plain value, not with their JSON quotes.
        assertEquals("[\"0\"]", driver.call("updateOrInsert", "{\"table\":\"dailyVocab\","
                + "\"dbFields\":{\"recordId\":\"json.id\",\"data\":\"json.word\"},\"data\":[{\"id\":2,\"word\":\"dog\"}]}"));
        // Rows come back as arrays of strings in column order, so recordId 1 reads as "1".
        assertEquals("[\"{\\\"values\\\":[[\\\"1\\\",\\\"cat\\\"],[\\\"2\\\",\\\"dog\\\"]]}\",\"0\"]",
                driver.call("selectSQL", "{\"sql\":\"SELECT recordId, data FROM dailyVocab ORDER BY recordId\"}"));
        // With mapKeyField the values become an object keyed by that column's value. The key
        // column is left out of each row, so row 2 becomes "2": ["dog"].
        assertEquals("[\"{\\\"values\\\":{\\\"2\\\":[\\\"dog\\\"]}}\",\"0\"]",
                driver.call("selectSQL", "{\"sql\":\"SELECT recordId, data FROM dailyVocab WHERE recordId = 2\",\"mapKeyField\":\"recordId\"}"));

        assertEquals("[]", driver.call("clearCache", "{\"silent\":true}"));
        // After a silent clearCache, both rows inserted above are gone and the table reads empty.
        assertEquals("[\"{\\\"values\\\":[]}\",\"0\"]", driver.call("selectSQL", "{\"sql\":\"SELECT * FROM dailyVocab\"}"));
        driver.close();
    }
}
