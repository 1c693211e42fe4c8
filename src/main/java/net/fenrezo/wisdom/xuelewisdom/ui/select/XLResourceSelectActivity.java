/*
 * Lets the user pick images and/or videos from storage and hands their paths back to the caller.
 * The static show helpers first ask for storage permission, then build an Intent carrying the
 * limits, the select type and any earlier selection, and start this activity for a result. On
 * startup, initParams reads those extras and initViews builds a pager of selection fragments, one
 * page for each tab in getTabCount. The fragments reach the shared selected list through the
 * listener methods. Tapping the title's right text returns the selected paths as strings.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.resourceselect.constants.SelectType;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.commons.widget.custom.XLActionbarLayout;
import net.fenrezo.commons.widget.custom.XLTabLayout;
import net.fenrezo.wisdom.xuelewisdom.R;

public class XLResourceSelectActivity extends XLBaseActivity
        implements BaseResourceSelectFragment.OnFragmentInteractionListener {

    /**
     * Used twice: as the input extra holding a list of ResourceItem and as the result extra
     * holding a list of path strings.
     */
    public static final String PARAM_SELECTED_LIST = "PARAM_SELECTED_LIST";
    protected XLActionbarLayout mXLActionbarLayout;
    protected XLTabLayout mXLTabLayout;
    protected ViewPager mViewPager;

    /**
     * Total limit across all pages, and the denominator in the title text.
     */
    protected int mMaxCount;
    protected int mImageMaxCount;
    protected int mVideoMaxCount;
    protected SelectType mSelectType;
    /**
     * Fragments get this same list object through getSelectedList, and onClick returns it through
     * setResultAndFinish.
     */
    protected ArrayList<ResourceItem> mSelectedList;
    protected int mCurrentPosition = 0;
    /**
     * Copy of the starting selection made in initParams, so later edits to mSelectedList leave it
     * unchanged.
     */
    protected ArrayList<ResourceItem> mOriginSelectedList;
    /**
     * Read from PARAM_FEEDBACK with a default of false; createIntent never sets that extra.
     */
    protected boolean feedback;

    /**
     * One maxCount serves as the image, video and total limit.
     */
    public static void showImageSelect(Activity activity, @Nullable View toastView,
                                       int requestCode, ArrayList<String> selectedList, int maxCount) {
        show(activity, toastView, requestCode, SelectType.IMAGE, parseList(selectedList), maxCount, maxCount, maxCount);
    }

    public static void showVideoSelect(Activity activity, @Nullable View toastView,
                                       int requestCode, ArrayList<String> selectedList, int maxCount) {
        show(activity, toastView, requestCode, SelectType.VIDEO, parseList(selectedList), maxCount, maxCount, maxCount);
    }

    public static void showImageAndVideoSelect(final Activity activity, @Nullable View toastView,
                                               final int requestCode, final ArrayList<String> selectedList,
                                               final int imageMaxCount, final int videoMaxCount, final int totalMaxCount) {
        show(activity, toastView, requestCode, SelectType.IMAGE_AND_VIDEO, parseList(selectedList),
                imageMaxCount, videoMaxCount, totalMaxCount);
    }

    /**
     * The activity is started only if permission is granted; on denial nothing happens and no
     * result comes back.
     */
    public static void show(final Activity activity, @Nullable View toastView,
                            final int requestCode, final SelectType selectType,
                            final ArrayList<ResourceItem> selectedList,
                            final int imageMaxCount, final int videoMaxCount, final int totalMaxCount) {
        XLPermissionHelper.requestStoragePermission(toastView, new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    Intent intent = createIntent(activity, selectType, selectedList, imageMaxCount, videoMaxCount, totalMaxCount);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }


    public static void show(final Fragment fragment, @Nullable View toastView,
                            final int requestCode, final SelectType selectType,
                            final ArrayList<ResourceItem> selectedList,
                            final int imageMaxCount, final int videoMaxCount, final int totalMaxCount) {
        XLPermissionHelper.requestStoragePermission(toastView, new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    Intent intent = createIntent(fragment.getContext(), selectType, selectedList, imageMaxCount, videoMaxCount, totalMaxCount);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * These extra keys must match the ones initParams reads.
     */
    private static Intent createIntent(Context context, final SelectType selectType,
                                       final ArrayList<ResourceItem> selectedList,
                                       final int imageMaxCount, final int videoMaxCount, final int totalMaxCount) {
        Intent intent = new Intent(context, XLResourceSelectActivity.class);
        intent.putExtra("PARAM_MAX_COUNT", totalMaxCount);
        intent.putExtra("PARAM_IMAGE_MAX_COUNT", imageMaxCount);
        intent.putExtra("PARAM_VIDEO_MAX_COUNT", videoMaxCount);
        intent.putExtra("PARAM_SELECT_TYPE", selectType);
        intent.putExtra(XLResourceSelectActivity.PARAM_SELECTED_LIST, selectedList);
        return intent;
    }

    /**
     * Wraps each path in a ResourceItem with only sourcePath set; a null input gives an empty
     * list, never null. For example, ["a.jpg", "b.mp4"] becomes two items.
     */
    protected static ArrayList<ResourceItem> parseList(ArrayList<String> selectedList) {
        ArrayList<ResourceItem> list = new ArrayList<>();
        if (selectedList != null) {
            for (String s : selectedList) {
                ResourceItem item = new ResourceItem();
                item.sourcePath = s;
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_resource_select);

        setStatusBarColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void initParams() {
        mSelectType = (SelectType) getIntent().getSerializableExtra("PARAM_SELECT_TYPE");
        // Missing extras fall back to a total of 9, an image limit of 9 and a video limit of 1.
        mMaxCount = getIntent().getIntExtra("PARAM_MAX_COUNT", 9);
        mImageMaxCount = getIntent().getIntExtra("PARAM_IMAGE_MAX_COUNT", 9);
        mVideoMaxCount = getIntent().getIntExtra("PARAM_VIDEO_MAX_COUNT", 1);
        mSelectedList = (ArrayList<ResourceItem>) getIntent().getSerializableExtra(PARAM_SELECTED_LIST);
        mSelectedList = (ArrayList<ResourceItem>) getIntent().getSerializableExtra(PARAM_SELECTED_LIST);

        feedback = getIntent().getBooleanExtra("PARAM_FEEDBACK", false);
        // Falling back to an empty list keeps the size() calls in initTabs and getSelectedCount
        // from failing on a missing extra.
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }
        // A copy rather than an alias, so the original selection stays intact while the user
        // changes mSelectedList.
        mOriginSelectedList = new ArrayList<>(mSelectedList);
    }

    @Override
    protected void initViews() {
        mXLActionbarLayout = bindView(R.id.xlab_titlebar_resource_select);
        mXLTabLayout = bindView(R.id.tabLayout_resource_select);
        mViewPager = bindView(R.id.vp_resource_select);
        initTabs();
    }

    private void initTabs() {
        // getItem builds a new fragment for each page, and getPageTitle builds another instance
        // only to read its mTabName.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position, mSelectType);
            }

            @Override
            public int getCount() {
                return getTabCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseResourceSelectFragment) getFragment(position, mSelectType)).mTabName;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the shown page before the title is refreshed.
                mCurrentPosition = position;
                onViewPagerPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab bar takes its titles from the adapter's getPageTitle.
        mXLTabLayout.setupWithViewPager(mViewPager);
        // A single page needs no tab bar, so it is hidden.
        if (getTabCount() == 1) {
            mXLTabLayout.setVisibility(View.GONE);
        }
        // Sets the first title text. For example, 2 preselected items with a total of 9 show "完成
        // (2/9)".
        onSelectedListChange(mSelectedList.size(), mMaxCount);
    }

    /**
     * Refreshes the count text after a page switch, from the shared list and the total limit.
     */
    protected void onViewPagerPageSelected() {
        onSelectedListChange(mSelectedList.size(), mMaxCount);
    }

    protected XLBaseFragment getFragment(int position, SelectType selectType) {
        // For the VIDEO type every page is a video page. For other types, position 1 is the video
        // page and any other position is an image page, so IMAGE_AND_VIDEO gives image at 0 and
        // video at 1.
        if (selectType == SelectType.VIDEO || position == 1) {
            return VideoSelectFragment.newInstance(mVideoMaxCount, mMaxCount);
        }
        return ImageSelectFragment.newInstance(mImageMaxCount, mMaxCount);
    }

    private int getTabCount() {
        // Page count for each select type: IMAGE and VIDEO give 1, IMAGE_AND_VIDEO gives 2, ALL
        // gives 3, and any other type gives 1.
        switch (mSelectType) {
            case IMAGE:
            case VIDEO:
                return 1;
            case IMAGE_AND_VIDEO:
                return 2;
            case ALL:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right title text is the "done" action, which returns the current selection; the
            // left image closes without setting a result.
            case R.id.title_right_text:
                setResultAndFinish(mSelectedList);
                break;
            case R.id.title_left_image:
                finish();
                break;
        }
    }

    @Override
    public void onSelectedListChange(int selectedCount, int maxCount) {
        // Formats the count with the default locale, for example "完成 (3/9)".
        mXLActionbarLayout.setRightText(String.format(Locale.getDefault(), "完成 (%d/%d)", selectedCount, maxCount));
    }

    @Override
    public ArrayList<ResourceItem> getSelectedList() {
        return mSelectedList;
    }

    @Override
    public ArrayList<ResourceItem> getOriginSelectedList() {
        return mOriginSelectedList;
    }


    @Override
    public int getSelectedCount() {
        return mSelectedList.size();
    }

    /**
     * Converts the items back to their sourcePath strings, so the caller receives an
     * ArrayList<String> under PARAM_SELECTED_LIST with RESULT_OK. This is the same form that
     * showImageSelect and the other helpers take as input.
     */
    @Override
    public void setResultAndFinish(ArrayList<ResourceItem> list) {
        Intent intent = new Intent();
        ArrayList<String> pathList = new ArrayList<>();
        for (ResourceItem item : list) {
            pathList.add(item.sourcePath);
        }
        intent.putExtra(PARAM_SELECTED_LIST, pathList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
