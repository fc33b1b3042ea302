package cn.m15.demo.wpalbum.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /** False for null and for a finishing or destroyed activity. */
    public static boolean isAvailable(BaseActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
