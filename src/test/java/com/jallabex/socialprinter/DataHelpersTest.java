/*
 * Exercises the data helpers without any screen. It covers parsing of two post shapes: an API
 * record with nested user, caption and image objects, and a flat web record with a keyword. It
 * also covers hashtag extraction and matching, result checks against the search settings held in
 * SocialPrinterSingleton, and carousel lookup against a local HttpServer. The sort orders of
 * posts, tag records and ID rows are checked, and so is font size fitting. The singleton is shared
 * state, so the search test sets each field it relies on before each assertion.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.jallabex.bravonix.data.InstagramPostData;
import com.jallabex.bravonix.data.InstagramTagJsonData;
import com.jallabex.socialprinter.data.IDSelectData;
import com.jallabex.socialprinter.paser.JSONParser;
import com.jallabex.youframe.utils.YouFrameFontUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {
    /**
     * API shape: the user, caption, image and counts are nested objects, the counts are numbers,
     * and created_time is seconds given as a string.
     */
    private static final String API = "{\"id\":\"p1\",\"created_time\":\"1500000000\",\"user\":{\"id\":\"42\","
            + "\"username\":\"kiosk_user\",\"profile_picture\":\"http://x/u.jpg\"},\"type\":\"image\","
            + "\"caption\":{\"text\":\"hello #Cat\"},\"link\":\"http://x/p/1/\",\"images\":{\"standard_resolution\":"
            + "{\"url\":\"http://x/a.jpg\",\"width\":\"640\",\"height\":\"640\"}},\"likes\":{\"count\":5},"
            + "\"comments\":{\"count\":2}}";
    /**
     * Web shape: the same values sit flat with string counts, plus a keyword whose "##cat" is
     * expected back as "#cat" in mMatchedTag.
     */
    private static final String WEB = "{\"post_id\":\"p1\",\"created_time\":\"1500000000\",\"user_id\":\"42\","
            + "\"user_name\":\"kiosk_user\",\"profile_image\":\"http://x/u.jpg\",\"type\":\"image\","
            + "\"text\":\"hello #Cat\",\"link\":\"http://x/p/1/\",\"standard_image\":\"http://x/a.jpg\","
            + "\"likes\":\"5\",\"comments\":\"2\",\"keyword\":\"##cat\"}";

    /**
     * Both shapes go through the same constructor with true; which shape a record is gets read
     * from the JSON itself, as isAttracttPost shows.
     */
    private static InstagramPostData post(String json) {
        return new InstagramPostData(JSONParser.getJsonObject(json), true);
    }

    @Test
    public void apiAndWebRecordsParseIntoTheSameFields() {
        InstagramPostData api = post(API);
        InstagramPostData web = post(WEB);
        assertFalse(api.isAttracttPost());
        assertTrue(web.isAttracttPost());
        for (InstagramPostData p : Arrays.asList(api, web)) {
            assertEquals("p1", p.mPostId);
            // Seconds are turned into milliseconds: 1500000000 becomes 1500000000000.
            assertEquals(1500000000000L, p.mCreatedTime);
            assertEquals("42", p.mID);
            assertEquals("kiosk_user", p.mFrom);
            assertEquals("http://x/u.jpg", p.mProfilePic);
            assertEquals("hello #Cat", p.mMessage);
            // For both shapes the picture is the link with "media/?size=l" appended, not the
            // standard image url.
            assertEquals("http://x/p/1/media/?size=l", p.mPicture);
            assertEquals(5, p.getLikesCount());
            assertEquals(2, p.getCommentsCount());
        }
        assertEquals("#cat", web.mMatchedTag);
    }

    @Test
    public void hashtagsAreFoundAndMatchedToTheQuery() {
        // Tags written back to back ("#a#b") are split apart and the comma after "#b" is dropped;
        // text without any tag gives null, not an empty list.
        assertEquals(Arrays.asList("#a", "#b", "#c"), InstagramPostData.getTagStringList("hi #a#b, #c end"));
        assertNull(InstagramPostData.getTagStringList("no tags"));
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("#Cat", "#Dog"));
        // The query is split on ";" and matched without regard to case, and the tag comes back as
        // the post spells it: "dog" finds "#Dog".
        assertEquals("#Dog", InstagramPostData.getMatchedTag(tags, "bird;#dog"));
        assertNull(InstagramPostData.getMatchedTag(tags, "bird"));
    }

    @Test
    public void resultsAreCheckedAgainstEachSearchType() {
        SocialPrinterSingleton sington = SocialPrinterSingleton.getInstance();
        InstagramPostData p = post(API);
        // Search type 0 compares the post's user id with mTimeLineId.
        sington.mnSearchType = 0;
        sington.mTimeLineId = "42";
        assertTrue(p.isValidResult());
        sington.mTimeLineId = "43";
        assertFalse(p.isValidResult());

        // Type 2 matches the caption's tags against the query, so "#cat" and the "cat" part of
        // "bird;cat" both match "#Cat", while "bird" alone does not.
        sington.mnSearchType = 2;
        sington.mSearchQuery = "#cat";
        assertTrue(p.isValidResult());
        sington.mSearchQuery = "bird";
        assertFalse(p.isValidResult());
        sington.mSearchQuery = "bird;cat";
        assertTrue(p.isValidResult());

        // Type 4 accepts the post even with the query still "bird;cat".
        sington.mnSearchType = 4;
        assertTrue(p.isValidResult());
    }

    @Test
    public void carouselPicturesAreReplacedByTheirFullSizeFromThePostPage() throws Exception {
        HttpServer server = server();
        try {
            // The local post page answers with JSON holding an owner picture url and two full-size
            // sidecar urls.
            route(server, "/p/1/", "{\"graphql\":{\"shortcode_media\":{\"owner\":{\"profile_pic_url\":\"http://x/owner.jpg\"},"
                    + "\"edge_sidecar_to_children\":{\"edges\":[{\"node\":{\"display_url\":\"http://cdn/full/a.jpg\"}},"
                    + "{\"node\":{\"display_url\":\"http://cdn/full/b.jpg?x=1\"}}]}}}}");
            JSONObject json = JSONParser.getJsonObject(API);
            json.put("link", url(server, "/p/1/"));
            // With the profile picture removed from the record, the owner picture from the page
            // fills mProfilePic after the check.
            json.getJSONObject("user").remove("profile_picture");
            // Of the two carousel entries only one counts as an additional picture; after
            // onCheckCarouselMedia it is replaced by the second full-size url, query string
            // included.
            json.put("carousel_media", new org.json.JSONArray("[{\"images\":{\"standard_resolution\":{\"url\":"
                    + "\"http://x/a.jpg\"}}},{\"images\":{\"standard_resolution\":{\"url\":\"http://x/s/b.jpg\"}}}]"));
            InstagramPostData p = new InstagramPostData(json, false);
            assertEquals(1, p.getAdiitionalPicCount());

            p.onCheckCarouselMedia();
            assertEquals("http://cdn/full/b.jpg?x=1", p.getAdiitionalPicUrlAt(0));
            assertEquals("http://x/owner.jpg", p.mProfilePic);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postsTagsAndIdsSortInTheirOrders() throws Exception {
        InstagramPostData older = post(API);
        InstagramPostData newer = post(API.replace("1500000000", "1600000000"));
        List<InstagramPostData> posts = new ArrayList<>(Arrays.asList(older, newer));
        // Posts sort newest first by created time: 1600000000 comes before 1500000000.
        Collections.sort(posts);
        assertEquals(Arrays.asList(newer, older), posts);

        // Tag records sort newest first, taking the time from node.taken_at_timestamp for type 1
        // and from created_time for type 0.
        InstagramTagJsonData untimed = new InstagramTagJsonData(0, "#x", new JSONObject());
        InstagramTagJsonData web = new InstagramTagJsonData(1, "#x",
                new JSONObject("{\"node\":{\"taken_at_timestamp\":\"1600000000\"}}"));
        InstagramTagJsonData api = new InstagramTagJsonData(0, "#x", new JSONObject("{\"created_time\":\"1500000000\"}"));
        List<InstagramTagJsonData> tags = new ArrayList<>(Arrays.asList(untimed, api, web));
        Collections.sort(tags);
        assertEquals(Arrays.asList(web, api, untimed), tags);
        // A record without a time sorts last, and two such records compare equal both ways, even
        // when one was built with null JSON.
        InstagramTagJsonData untimedToo = new InstagramTagJsonData(2, "#y", null);
        assertEquals(0, untimed.compareTo(untimedToo));
        assertEquals(0, untimedToo.compareTo(untimed));

        IDSelectData b = new IDSelectData();
        b.item_title = "beta";
        IDSelectData a = new IDSelectData();
        a.item_title = "Alpha";
        List<IDSelectData> ids = new ArrayList<>(Arrays.asList(b, a));
        // ID rows sort by title, so "Alpha" comes before "beta".
        Collections.sort(ids);
        assertEquals(Arrays.asList(a, b), ids);
        // Comparing a row with null gives -1 rather than throwing.
        assertEquals(-1, a.compareTo(null));
    }

    @Test
    public void fontSizesAreMeasuredInTheAskedFont() {
        String asset = "fonts/Maplestory_Light.ttf";
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), asset));
        // at this height the font fits one size larger than sans-serif does
        int size = YouFrameFontUtils.findActualFontSize(paint, 100);
        // The fitted size must be the same whether the font comes in as a Paint, as a file path
        // under src/main/assets, or as an asset name read through the application's assets.
        assertEquals(size, YouFrameFontUtils.findActualFontSize(100, "src/main/assets/" + asset));
        assertEquals(size, YouFrameFontUtils.findActualAssetFontSize(RuntimeEnvironment.getApplication(), 100, asset));
    }
}
