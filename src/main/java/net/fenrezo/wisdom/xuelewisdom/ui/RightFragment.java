/*
 * Builds a side panel with a ViewPager and a TabLayout of icon tabs that are linked both ways. The
 * pager holds an info page and, depending on ConfigManager and ReceiveMsgHelper flags checked at
 * view creation, a screen-list page. A "not in class" overlay is toggled by PushShareEvent
 * messages: registerObservable subscribes to them in onCreateView, and onDestroy unregisters.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RightFragment extends Fragment {
    private RelativeLayout rlNotInClass;
    /**
     * The bus stream is kept so onDestroy can unregister the same instance.
     */
    private Observable<PushShareEvent> mPushShareEventObservable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right, container, false);
        rlNotInClass = (RelativeLayout) view.findViewById(R.id.rl_not_in_class);

        TabLayout mTablayout = (TabLayout) view.findViewById(R.id.tablayout);
        ViewPager mViewpager = (ViewPager) view.findViewById(R.id.viewpager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RightInfoFragment());
        // If ISSCREENON is false or ISSCREENONNEW is true, the tab bar is hidden and only the info
        // page exists. Otherwise the screen-list page is added and the tab bar shown only when the
        // video function is on. Without it, the pager keeps one page and the tab bar keeps its
        // layout visibility.
        if (!ConfigManager.ISSCREENON || ConfigManager.ISSCREENONNEW) {
            mTablayout.setVisibility(View.GONE);
        } else if (ReceiveMsgHelper.getInstance().getVideoFunction()) {
            fragmentList.add(new RightScreenListFragment());
            view.findViewById(R.id.tablayout).setVisibility(View.VISIBLE);
        }
        mViewpager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragmentList));

        // Both icon tabs are added whatever the adapter's page count is.
        mTablayout.addTab(mTablayout.newTab().setCustomView(tabIcon(R.drawable.selector_right_info)));
        mTablayout.addTab(mTablayout.newTab().setCustomView(tabIcon(R.drawable.selector_right_screen)));

        // These two listeners keep the selected tab and the pager position in step in both
        // directions.
        mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTablayout));
        mTablayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewpager));
        registerObservable();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    private void unRegisterObservable() {
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    private void registerObservable() {
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        // Buffers up to 1000 events under backpressure and handles them on the main thread. Only
        // mChangeState == 1 refreshes the overlay.
        mPushShareEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.mChangeState == 1) {
                        changeUI();
                    }
                });
    }

    private void changeUI() {
        // Hides the overlay while a class is in progress and shows it otherwise.
        if (ReceiveMsgHelper.getInstance().isInClass()) {
            rlNotInClass.setVisibility(View.GONE);
        } else {
            rlNotInClass.setVisibility(View.VISIBLE);
        }
    }

    private View tabIcon(int tabIconRes) {
        // The tab view is inflated with no parent, so layout params on its root are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_right_tab, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        ivIcon.setImageResource(tabIconRes);
        return view;
    }

    /**
     * Pager adapter that returns the fragment instances built in onCreateView. Page titles are
     * empty strings.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        private String[] title = {"", ""};


        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // title has two entries, which covers the at most two pages the list can hold.
            return title[position];
        }


    }

}
