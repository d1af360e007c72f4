/*
 * Starts a StandInServer over stubs/server/files on port 8931, then builds Audio162054 and lets
 * its looper and started services settle before it reads the screen. It prints the action bar
 * title, one line per list row and the texts around the track title. It then draws the decor view
 * into a bitmap and saves that as a PNG. The server is stopped in a finally block, so a failing
 * step still frees the port.
 */
package com.belsanex.SurahAlBaqara;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsanex.SurahAlBaqara.stubs.StandInServer;
import com.belsanex.SurahAlBaqara.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the manifest's launcher activity in Robolectric with the stand-in server running,
 * prints what the screen shows and writes target/screenshot.png. Run it with
 * mvn -ntp test -Dtest=AppStart (README). It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server/files"), 8931);
        server.start();
        try {
            // Every data source decodes as a 60000 ms track, so any duration the screen shows
            // comes from this value.
            Host.decodeAs(60000);
            ActivityController<Audio162054> controller = Robolectric.buildActivity(Audio162054.class).setup();
            Audio162054 activity = controller.get();
            // Idling first lets the start requests made during setup reach the queue, which Host
            // then delivers in order, idling between each one.
            shadowOf(Looper.getMainLooper()).idle();
            Host.runStartedServices();
            controller.visible();
            // The second idle lets whatever the started services posted reach the views before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + activity.getSupportActionBar().getTitle());
            ListAdapter rows = activity.getListAdapter();
            // The null check lets a screen without a list print no rows instead of failing, and
            // each row is inflated afresh with no recycled view.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                View row = rows.getView(i, null, activity.getListView());
                System.out.println("row " + i + ": " + texts(row));
            }
            // Walks the parent of the track title, so all the controls next to it print as one
            // string.
            System.out.println("controls: " + texts((View) activity.findViewById(R.id.track_title).getParent()));

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
        finally {
            server.stop();
        }
    }

    /** The visible texts (and the ids of other visible views) of a view tree, in order. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden
        // controls leave no trace.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append('[').append(((TextView) view).getText()).append(']');
            }
            else if (!(view instanceof ViewGroup) && view.getId() != View.NO_ID) {
                out.append('<').append(view.getResources().getResourceEntryName(view.getId())).append('>');
            }
            // Children are visited in child index order, so the texts come out in the order of the
            // tree.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
