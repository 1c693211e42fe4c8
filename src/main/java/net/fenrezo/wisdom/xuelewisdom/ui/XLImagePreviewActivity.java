package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：左右翻页，每页一个 XLImagePreviewFragment；画笔模式下开始书写后不再翻页。
 */
public class XLImagePreviewActivity extends AppCompatActivity implements XLImagePreviewFragment.OnImageFragmentListener {
    private static final String PARAM_URLS = "PARAM_URLS";
    private static final String PARAM_SMALL_URLS = "PARAM_SMALL_URLS";
    private static final String PARAM_INDEX = "PARAM_INDEX";
    private static final String PARAM_DRAW_MODE = "PARAM_DRAW_MODE";

    private boolean drawing;

    public static void start(Activity activity, View anchor, String url, String smallUrl, boolean drawMode) {
        start(activity, anchor, single(url), single(smallUrl), 0, drawMode);
    }

    public static void start(Activity activity, View anchor, String url, String smallUrl) {
        start(activity, anchor, url, smallUrl, false);
    }

    public static void start(Activity activity, List<String> urls, int index) {
        start(activity, null, urls, null, index, false);
    }

    public static void start(Activity activity, View anchor, List<String> urls, List<String> smallUrls, int index, boolean drawMode) {
        Intent intent = new Intent(activity, XLImagePreviewActivity.class);
        intent.putStringArrayListExtra(PARAM_URLS, new ArrayList<>(urls));
        if (smallUrls != null) {
            intent.putStringArrayListExtra(PARAM_SMALL_URLS, new ArrayList<>(smallUrls));
        }
        intent.putExtra(PARAM_INDEX, index);
        intent.putExtra(PARAM_DRAW_MODE, drawMode);
        activity.startActivity(intent);
    }

    private static List<String> single(String url) {
        List<String> list = new ArrayList<>();
        list.add(url);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> urls = getIntent().getStringArrayListExtra(PARAM_URLS);
        final List<String> smallUrls = getIntent().getStringArrayListExtra(PARAM_SMALL_URLS);
        final boolean drawMode = getIntent().getBooleanExtra(PARAM_DRAW_MODE, false);
        ViewPager pager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !drawing && super.onInterceptTouchEvent(ev);
            }
        };
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                String small = smallUrls != null && position < smallUrls.size() ? smallUrls.get(position) : null;
                return XLImagePreviewFragment.newInstance(urls.get(position), small, drawMode);
            }

            @Override
            public int getCount() {
                return urls == null ? 0 : urls.size();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(PARAM_INDEX, 0));
    }

    @Override
    public void onDrawStart() {
        drawing = true;
    }
}
