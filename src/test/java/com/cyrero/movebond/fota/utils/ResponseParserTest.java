/*
 * Feeds hand-written JSON replies to ResponseParser as UTF-8 streams and checks the objects it
 * builds. A check reply fills UpdatePackageInfo, writes its description to FotaPref and hands its
 * spops list to the given callback. The payload helpers parseCheckPeriod, parsePriority,
 * parseAutoDownload and parseRemindPeriod then read those spop data strings. A pre-download reply
 * fills DownloadInfo, whose findFile looks up a file's URL list by name.
 */
package com.cyrero.movebond.fota.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.Spop;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.standin.HostApplication;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The FOTA server's replies as the app reads them (the protocol in ResponseParser's javadoc). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ResponseParserTest {

    /**
     * UTF-8 here matches the text the parser must decode, so the non-ASCII character in the
     * description arrives intact.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aCheckReplyGivesThePackageStoresItsTextAndHandsOnItsPolicies() throws Exception {
        // The callback is spops::addAll, so this list receives the spops the parser hands on,
        // which the assertions below show to be in reply order.
        List<Spop> spops = new ArrayList<>();
        UpdatePackageInfo info = ResponseParser.parseCheckResponse(json("{\"fv\":\"105\",\"tv\":\"106\",\"fw_id\":\"4711\","
                + "\"description\":\"Neue Funktionen \u00fcberall\",\"files\":["
                + "{\"name\":\"MB12_VM106.img\",\"size\":123456,\"checksum\":\"0a1b\"},"
                + "{\"name\":\"res.bin\",\"size\":9,\"checksum\":\"ff\"}],"
                + "\"spops\":[{\"type\":2,\"data\":\"7\"},{\"type\":7,\"data\":{\"priority\":1,\"auto_download\":true}},"
                + "{\"type\":11}]}"), spops::addAll);

        assertEquals("105", info.mFv);
        assertEquals("106", info.mTv);
        assertEquals("4711", info.mFirmwareId);
        // mFileCount equals the length of the files array: two entries, so 2.
        assertEquals(2, info.mFileCount);
        assertEquals("MB12_VM106.img", info.mFiles.get(0).mFileName);
        assertEquals(123456L, info.mFiles.get(0).mFileSize);
        assertEquals("0a1b", info.mFiles.get(0).mCheckSum);
        // The description is not kept in UpdatePackageInfo. The parser writes it to FotaPref,
        // where it is read back with the ü unchanged.
        assertEquals("Neue Funktionen \u00fcberall",
                FotaPref.getInstance(RuntimeEnvironment.getApplication()).getPackageDesc());

        assertEquals(3, spops.size());
        // The first spop's data "7" parses to a check period of 7.
        assertEquals(7, ResponseParser.parseCheckPeriod(spops.get(0).data));
        // a payload given as a nested object arrives as its JSON text
        assertEquals(1, ResponseParser.parsePriority(spops.get(1).data));
        assertTrue(ResponseParser.parseAutoDownload(spops.get(1).data));
        // The third spop has no data field at all, and it arrives as an empty string rather than
        // null.
        assertEquals("", spops.get(2).data);
    }

    @Test
    public void aCheckReplyWithoutVersionsOrFilesOffersNothing() throws Exception {
        // An old description is seeded first, to show that a reply without one resets it to ""
        // rather than keeping the last check's text.
        FotaPref.getInstance(RuntimeEnvironment.getApplication()).setPackageDesc("from the last check");
        // The reply has no spops field, and null is given as the callback.
        UpdatePackageInfo info = ResponseParser.parseCheckResponse(json("{\"files\":[]}"), null);

        assertNull(info.mFv);
        assertNull(info.mTv);
        assertNull(info.mFirmwareId);
        // Absent fv, tv and fw_id stay null, and an empty files array gives a count of 0.
        assertEquals(0, info.mFileCount);
        assertEquals("", FotaPref.getInstance(RuntimeEnvironment.getApplication()).getPackageDesc());
        // spop payloads that are not numbers fall back to the defaults
        assertEquals(FotaUtil.getDefaultAutoCheckVal(), ResponseParser.parseCheckPeriod("weekly"));
        // An empty remind payload gives 0, while the non-numeric check period above gives
        // FotaUtil's default instead.
        assertEquals(0, ResponseParser.parseRemindPeriod(""));
    }

    @Test
    public void aDownloadReplyGivesEveryFileItsUrlsAndNeedsItsFileList() throws Exception {
        DownloadInfo info = ResponseParser.parsePreDownloadResponse(json("{\"files\":["
                + "{\"name\":\"MB12_VM106.img\",\"urls\":[\"https://dl1.example/p/MB12_VM106.img\",\"https://dl2.example/MB12_VM106.img\"]},"
                + "{\"name\":\"res.bin\",\"urls\":[\"https://dl1.example/p/res.bin\"]}]}"));

        assertEquals(2, info.mFiles.size());
        // findFile matches on the name. The image's two URLs keep their reply order, so index 1 is
        // the second one listed.
        assertEquals(2, info.findFile("MB12_VM106.img").mUrls.size());
        assertEquals("https://dl2.example/MB12_VM106.img", info.findFile("MB12_VM106.img").mUrls.get(1));
        assertEquals("https://dl1.example/p/res.bin", info.findFile("res.bin").mUrls.get(0));
        // A name absent from the reply yields null rather than throwing.
        assertNull(info.findFile("other.bin"));

        // A reply without a files array throws JSONException instead of producing an empty
        // DownloadInfo.
        try {
            ResponseParser.parsePreDownloadResponse(json("{\"fv\":\"105\"}"));
            fail("a reply without files was taken");
        } catch (JSONException expected) {
            // the download request failed
        }
    }
}
