/*
 * Shows one album's wallpapers as swipeable pages. goToActivity packs a start index and the
 * parcelled album into the intent, and onCreate reads both back. The pager adapter builds one
 * ImageView per page on demand, has Picasso load a thumbnail sized to the screen width into it,
 * and removes the view when the page is dropped. The pager then jumps to the requested index.
 */
package cn.m15.demo.wpalbum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;

import com.jiubang.darlingclock.theme.light.R;
import com.squareup.picasso.Picasso;

/** An album's wallpapers, one a page. */
public class WpDetailActivity extends BaseActivity {
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_WP_ALBUM = "wp_album";

    /**
     * index is a position in album.mWallpapers, the page shown first.
     */
    public static void goToActivity(Context context, int index, WpAlbumDetail album) {
        Intent intent = new Intent(context, WpDetailActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_WP_ALBUM, album);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_detail);
        // The album must be in the intent, as goToActivity puts it there; every adapter method
        // reads it.
        final WpAlbumDetail album = getIntent().getParcelableExtra(EXTRA_WP_ALBUM);
        // The screen width picks the thumbnail variant: for example, 720 px gives source +
        // "_720x.webp" through ImageUrlUtil.getThumb.
        final int width = getResources().getDisplayMetrics().widthPixels;
        ViewPager pager = findViewById(R.id.vp_wallpaper);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return album.mWallpapers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identities is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(WpDetailActivity.this);
                // The view is attached before the image arrives, so the page appears at once and
                // Picasso fills it in later.
                container.addView(imageView);
                Picasso.with(WpDetailActivity.this)
                        .load(ImageUrlUtil.getThumb(album.mWallpapers.get(position).mSource, width))
                        .into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the page's view lets the pager discard pages it no longer keeps next to
                // the current one.
                container.removeView((View) object);
            }
        });
        // Without an index extra the pager opens on the first wallpaper.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
    }
}
