package com.melladex.textaddsticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melladex.textaddsticker.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import stubs.server.StandInServer;

/**
 * The app's start, the way its host starts it: the stand-in server on this machine, then SplashActivity launched
 * under Robolectric with the base URL pointing at that server. It prints each screen and dialog the app shows and
 * saves a PNG of each under target/start/. The consent dialog of a first run is accepted as a user would (its
 * agree button), so the app fetches its config and HomeActivity opens.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File out = new File("target/start");
    private final Set<Object> shown = new HashSet<>();
    private int count;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        out.mkdirs();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int step = 0; step < 200 && activity != null; step++) {
                shadowOf(Looper.getMainLooper()).idle();
                show(activity);
                View agree = findDialogView(activity, R.id.tv_dialog_guide_submit);
                if (agree != null) agree.performClick();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    if (!(activity instanceof SplashActivity)) {
                        shadowOf(Looper.getMainLooper()).idle();
                        show(activity);
                        break;
                    }
                }
                Thread.sleep(50);
            }
        } finally {
            server.stop();
            System.clearProperty("textaddsticker.baseUrl");
        }
    }

    private View findDialogView(Activity activity, int id) {
        if (!(activity instanceof FragmentActivity)) return null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Prints and saves what the app shows now: the activity, its dialog fragments and any platform dialog. */
    private void show(Activity activity) throws Exception {
        save(activity, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    Dialog dialog = ((DialogFragment) f).getDialog();
                    save(dialog, f.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog, dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
    }

    private void save(Object what, String name, View view) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0 || !shown.add(what)) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("shown: " + name + " -> " + file.getPath());
    }
}
