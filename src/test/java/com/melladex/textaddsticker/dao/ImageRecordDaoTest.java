/*
 * Checks ImageRecordDao against records saved through ImageRecordBean.save. getAllRecord must
 * order them by timestamp, newest first, deleteRecord must remove one and deleteAllRecord the
 * rest. The steps share the stored rows, so each assertion depends on what the step before left.
 */
package com.melladex.textaddsticker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.bean.ImageRecordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageRecordDaoTest {

    @Before
    public void consentGiven() {
        BaseApplication.app.init(); // as SplashActivity does once the user agreed: LitePal.initialize
    }

    @Test
    public void recordsAreListedNewestFirstAndDeleted() {
        // Saved with timestamps 100, 300, 200 in that order, so the expected 300, 200, 100 can
        // only come from sorting on the timestamp, not from insertion order.
        save("/dcim/a.jpg", 100, "拼图");
        save("/dcim/c.png", 300, "文字GIF");
        save("/dcim/b.webp", 200, "格式转换");

        List<ImageRecordBean> records = ImageRecordDao.INSTANCE.getAllRecord();
        assertEquals(Arrays.asList("/dcim/c.png", "/dcim/b.webp", "/dcim/a.jpg"), paths(records));
        assertEquals("文字GIF", records.get(0).getType());

        // records.get(1) is b.webp at 200; the returned 1 here and the 2 below are the numbers of
        // rows each delete removed.
        assertEquals(1, ImageRecordDao.INSTANCE.deleteRecord(records.get(1)));
        assertEquals(Arrays.asList("/dcim/c.png", "/dcim/a.jpg"), paths(ImageRecordDao.INSTANCE.getAllRecord()));

        assertEquals(2, ImageRecordDao.INSTANCE.deleteAllRecord());
        assertTrue(ImageRecordDao.INSTANCE.getAllRecord().isEmpty());
    }

    /** As the save screens record a result (ParamsActivity.saveRecord, GifActivity.saveRecord). */
    private static void save(String path, long timestamp, String type) {
        ImageRecordBean bean = new ImageRecordBean();
        bean.setTimestamp(timestamp);
        bean.setType(type);
        bean.setPath(path);
        // save reports whether the row was stored; asserting it keeps a failed insert from
        // surfacing later as a wrong list.
        assertTrue(bean.save());
    }

    private static List<String> paths(List<ImageRecordBean> records) {
        List<String> paths = new ArrayList<>();
        for (ImageRecordBean record : records) {
            paths.add(record.getPath());
        }
        return paths;
    }
}
