/*
 * Pages a list of question detail fragments. add replaces the whole list, rebuilds the position
 * cache sized to it and notifies the pager; getItem returns the cached fragment for a position
 * while its weak reference still holds one, and otherwise takes it from the list and caches it.
 * add must run before the pager asks for an item, since the cache is only created there.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.wisdom.xuelewisdom.ui.HomeWorkQuestionDetailFragment;

public class HomeWorkQuestionAdapter extends FragmentPagerAdapter {

    private List<HomeWorkQuestionDetailFragment> fragments = new ArrayList<>();

    public HomeWorkQuestionAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }

    public HomeWorkQuestionAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(List<HomeWorkQuestionDetailFragment> fragmentList) {
        fragments = fragmentList;
        mFragmentList = new SparseArray<>(fragments.size());
        notifyDataSetChanged();
    }

    @Override
    public HomeWorkQuestionDetailFragment getItem(int position) {
        WeakReference<HomeWorkQuestionDetailFragment> existFragment = mFragmentList.get(position);
        if (existFragment != null && existFragment.get() != null) {
            return existFragment.get();
        } else {
            HomeWorkQuestionDetailFragment fragment = fragments.get(position);
            mFragmentList.put(position, new WeakReference<>(fragment));
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Created only in add; the weak references do not keep fragments alive, the list passed to add
     * does.
     */
    private SparseArray<WeakReference<HomeWorkQuestionDetailFragment>> mFragmentList;

}
