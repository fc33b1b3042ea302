package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.AppTest.settle;
import static cn.m15.demo.wpalbum.AppTest.text;
import static cn.m15.demo.wpalbum.AppTest.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;

import cn.m15.demo.wpalbum.activity.WpAlbumDetailActivity;
import cn.m15.demo.wpalbum.activity.WpAlbumListActivity;
import cn.m15.demo.wpalbum.model.WpAlbum;

import com.jiubang.darlingclock.theme.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The app's start, outside the test run: both screens against the server at wpa_api_base_url. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Activity activity = Robolectric.buildActivity(WpAlbumListActivity.class).setup().get();
        AbsListView list = activity.findViewById(R.id.rv_album);
        waitUntil(() -> list.getCount() > 0);
        for (int count = 0; count < list.getCount(); settle(50)) { // to the last page
            list.setSelection((count = list.getCount()) - 1);
        }
        for (int i = 0; i < list.getCount(); i++) {
            WpAlbum album = (WpAlbum) list.getItemAtPosition(i);
            System.out.println(album.mName + " | " + album.mSize + " | " + album.mCount);
        }
        list.setSelection(0);
        screenshot(activity, "album-list");

        activity = Robolectric.buildActivity(WpAlbumDetailActivity.class).setup().get();
        AbsListView grid = activity.findViewById(R.id.lv_wp_album);
        View button = activity.findViewById(R.id.iv_change_wp_album);
        View desc = activity.findViewById(R.id.tv_wp_album_desc);
        waitUntil(() -> grid.getCount() > 0);
        for (String name : new String[] {"album-detail", "album-detail-changed"}) {
            System.out.println((desc.isShown() ? text(desc) : "(no description)") + " | "
                    + (grid.getCount() - 2) + " wallpapers");
            screenshot(activity, name);
            button.performClick();
            waitUntil(button::isEnabled);
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        for (int i = 0; i < 20; i++) { // Picasso delivers as the clock moves
            settle(1);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
