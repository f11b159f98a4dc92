/*
 * Checks Utils and MobileReaderModule rules behind the home list and the article page. page()
 * builds a module with one item per given thumbnail count, and the tests trace row types across
 * two appended pages. Others cover which image links in an article still need fetching, how a time
 * turns into relative text or a date, and how float progress summed to about 100 counts as
 * complete.
 */
package com.qualeto.android.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.qualeto.model.domain.mobile.*;

import java.util.*;

import org.junit.Test;

/** Rules of the home list and the article page: row types, image links to fetch, times, progress. */
public class UtilsTest {
    /**
     * Each count gives one item with that many copies of one thumbnail URL.
     */
    static MobileReaderModule page(String nextPageMark, int... thumbnailCounts) {
        MobileReaderModule module = new MobileReaderModule();
        module.setNextPageMark(nextPageMark);
        for (int count : thumbnailCounts) {
            MobileItemInfo item = new MobileItemInfo();
            item.setThumbnailUrls(Collections.nCopies(count, "http://h/t.png"));
            module.getItemInfos().add(item);
        }
        return module;
    }

    @Test
    public void rowTypeFollowsThumbnailCountAcrossPages() {
        MobileReaderModule module = page("p2", 3, 0);
        assertTrue(module.hasNext());
        // After appending, hasNext follows the appended page's null mark.
        module.append(page(null, 2, 4));
        assertFalse(module.hasNext());
        module.updateModule();
        // Counts 3, 0, 2 and 4 give types 1, 0, 0, 1: 3 and 4 thumbnails map to type 1, and 0 and
        // 2 to type 0.
        assertEquals(asList(1, 0, 0, 1), module.getViewPositionToType());
    }

    @Test
    public void extractsOnlyImagesStillToFetch() {
        // Image paragraph template: the link's href is the full image and the img src is what the
        // page currently shows.
        String p = "<p class=\"wumii-image\"><a href=\"%s\" target=\"_blank\"><img src=\"%s\" alt=\"\"/><span>图片加载中</span></a></p>";
        String a = String.format(p, "http://h/a.png?x=1&amp;y=2", "images/default.png");
        String html = a + "<p>文字</p>" + String.format(p, "http://h/b.png", "http://h/b-small.png")
                + "<p class=\"wumii-image\"><a href=\"http://h/c.png\"><img src=\"/cache/images/c\" width=\"480px\"/></a></p>" + a;
        // a's src is the placeholder and b's is another remote image, so both are listed; c
        // already points at a local cache path and is skipped. a appears twice but is listed once,
        // with "&amp;" kept as written.
        assertEquals(asList("http://h/a.png?x=1&amp;y=2", "http://h/b.png"), new ArrayList<>(Utils.extractUnprocessedImageLink(html)));
    }

    @Test
    public void displayTimeIsRelativeForAWeekThenADate() {
        long now = Utils.now();
        // Thirty seconds back reads as just now; 59 minutes, 23 hours and 6 days each show as
        // counts of that unit.
        assertEquals("刚刚", Utils.calcDisplayTime(now - 30000));
        assertEquals("59分钟前", Utils.calcDisplayTime(now - 3599000));
        assertEquals("23小时前", Utils.calcDisplayTime(now - 86399000));
        assertEquals("6天前", Utils.calcDisplayTime(now - 6 * 86400000L - 1000));
        // Dates beyond the relative range are shown as year-month-day.
        assertEquals("2013-01-05", Utils.calcDisplayTime(new GregorianCalendar(2013, 0, 5, 12, 0).getTimeInMillis()));
    }

    @Test
    public void progressSummedFromFloatsCompletes() {
        float sum = 0;
        for (int i = 0; i < 23; i++) {
            // Adding 100/23 in float 23 times need not land exactly on 100; isComplete must accept
            // the sum.
            sum += 100f / 23;
        }
        assertTrue(Utils.isComplete(sum));
        assertEquals(100, Utils.getPercentage(sum));
        // 99.9 is not complete, and its percentage truncates to 99.
        assertFalse(Utils.isComplete(99.9f));
        assertEquals(99, Utils.getPercentage(99.9f));
    }
}
