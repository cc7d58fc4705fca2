package com.melladex.textaddsticker.model.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.model.clip.CropParamsBean;
import com.melladex.textaddsticker.model.filter.EditorFilter;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator.FilterEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessChainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void consentGiven() {
        BaseApplication.app.init();
        ProcessChain.INSTANCE.getChain().clear();
        ProcessChain.INSTANCE.setStickerProcess(null);
    }

    @After
    public void clearChain() {
        ProcessChain.INSTANCE.getChain().clear(); // as EditActivity.onDestroy
    }

    @Test
    public void cropThenBlackAndWhiteGivesTheGreyCroppedPart() throws Exception {
        // 400x200 picture: left half red, right half green; ProcessChain loads it at 1000x500
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(picture).drawRect(200, 0, 400, 200, green);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // CropOperate: the crop box in the 500x500 crop view, where the picture shows as 500x250 at y 125
        ProcessChain.INSTANCE.getChain().add(new CropProcess(new CropParamsBean(new RectF(300, 150, 450, 300), 500, 500)));
        // FilterFragment on OK: a PhotoProcessing filter goes in as its own EditorFilter
        ProcessChain.INSTANCE.getChain().add(new FilterProcess((EditorFilter) FilterEnum.BLACK.getFilter()));

        String path = Uri.fromFile(file).toString(); // the picked picture's uri (Q and later)
        Bitmap result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProcessChain.INSTANCE.process(path, continuation));

        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
        for (int[] p : new int[][]{{0, 0}, {150, 150}, {299, 299}}) {
            int c = result.getPixel(p[0], p[1]);
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.green(c), Color.blue(c));
            // grey of the green half (luma ~150), not of the cropped-away red half (~76)
            assertTrue(Integer.toHexString(c), Math.abs(Color.green(c) - 150) < 20);
        }
    }
}
