/*
 * Hosts a WpAlbumDetailFragment in the window's content area, adding it only on a fresh start.
 */
package cn.m15.demo.wpalbum.activity;

import android.os.Bundle;

import cn.m15.demo.wpalbum.fragment.WpAlbumDetailFragment;

public class WpAlbumDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WpAlbumDetailFragment()).commit();
        }
    }
}
