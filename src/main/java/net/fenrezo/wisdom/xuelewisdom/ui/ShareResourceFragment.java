/*
 * Shows shared teaching resources in a grid and keeps that grid in step with events from the app's
 * bus. The streams are registered in onCreate and removed in onDestroy, so events can arrive
 * before onCreateView has built the list, and each handler first checks for a missing view or
 * adapter. The first load and any full reload come from ReceiveMsgHelper's dynamic list through
 * filterResource, while a single pushed item is moved or inserted at the top. Tapping an item
 * reports it to the server, opens a viewer chosen by its type, then bumps the helper's action
 * count and broadcasts an ActionStatusEvent.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.event.ActionStatusEvent;
import net.fenrezo.wisdom.xuelewisdom.event.DrawChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ShareResourceAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.common.CommonWebViewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LoadingIndicatorView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ShareResourceFragment extends Fragment implements LoadingIndicatorView.IListener {

    /**
     * Created in onCreateView, so it stays null until the view exists; the push handler relies on
     * that null to skip early events.
     */
    private ShareResourceAdapter mShareResourceAdapter;

    /**
     * The bus streams are kept so that onDestroy can unregister the same instances that
     * registerObservable obtained.
     */
    private Observable<DrawChangeEvent> mDrawChangeEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;
    private RecyclerView recyclerView;
    private LoadingIndicatorView mLoadingIndicatorView;
    /**
     * Seeded from the arguments in onCreate and read only when the layout manager is first built;
     * later drawer changes reach this class as DrawChangeEvent and do not update this field.
     */
    public boolean isDrawOpen;

    /**
     * Stores the drawer state under the "isDrawOpen" key that onCreate reads back, so the value
     * travels with the fragment's arguments when the fragment is re-created.
     */
    public static ShareResourceFragment newInstance(boolean isOpen) {
        ShareResourceFragment fragment = new ShareResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDrawOpen", isOpen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    /**
     * Each stream is unregistered only if registerObservable set it.
     */
    private void unRegisterObservable() {
        if (mDrawChangeEventObservable != null) {
            RxBusManager.getInstance().unregister(DrawChangeEvent.class.getName(), mDrawChangeEventObservable);
        }
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    private void registerObservable() {
        mDrawChangeEventObservable = RxBusManager.getInstance().register(DrawChangeEvent.class.getName(), DrawChangeEvent.class);
        // Up to 1000 events are buffered while the main thread catches up. An open drawer gives
        // three columns and a closed one gives four, the same pair onCreateView chooses from; the
        // cast assumes the GridLayoutManager set there.
        mDrawChangeEventObservable.onBackpressureBuffer(1000).observeOn(AndroidSchedulers.mainThread()).subscribe(mDrawChangeEvent -> {
            if (recyclerView == null)
                return;
            if (mDrawChangeEvent.open) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(3);
            } else {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(4);
            }
        });

        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable.onBackpressureBuffer(1000).observeOn(AndroidSchedulers.mainThread()).subscribe(mPushShareEvent -> {
            // The adapter and the indicator are both assigned in onCreateView, so a non-null
            // adapter also means the indicator can be used below.
            if (mShareResourceAdapter == null)
                return;
            //1 代表初始化列表数据 0 代表 列表刷新
            if (mPushShareEvent.mChangeState == 1) {
                // A full reload drops the current items and rebuilds them from the helper's list,
                // so the indicator shows empty when filtering leaves nothing.
                mShareResourceAdapter.clear();
                List<Dynamic> dynamics = ReceiveMsgHelper.getInstance().getDynamic();
                mShareResourceAdapter.addAll(filterResource(dynamics));
                if (mShareResourceAdapter.getItemCount() > 0) {
                    mLoadingIndicatorView.success();
                } else {
                    mLoadingIndicatorView.empty();
                }
            } else if (mPushShareEvent.mChangeState == 0) {
                // Upsert for the known types "1" to "9": an item with the same id is removed and
                // the new copy put at position 0, otherwise the new item is simply inserted at the
                // top; any other type is ignored.
                boolean mIsContainsStudent = false;
                switch (mPushShareEvent.dynamic.type) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "9":
                        List<Dynamic> mDynamicList = mShareResourceAdapter.getObjects();
                        for (Dynamic dynamic : mDynamicList) {
                            if (mPushShareEvent.dynamic.id.equals(dynamic.id)) {
                                mIsContainsStudent = true;
                                // The loop stops right after this removal, because the list being
                                // iterated has just changed.
                                mShareResourceAdapter.remove(dynamic);
                                mShareResourceAdapter.add(0, mPushShareEvent.dynamic);
                                mLoadingIndicatorView.success();
                                break;
                            }
                        }

                        if (!mIsContainsStudent) {
                            mShareResourceAdapter.add(0, mPushShareEvent.dynamic);
                            mLoadingIndicatorView.success();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isDrawOpen = getArguments().getBoolean("isDrawOpen");
        }
        // Registering here rather than in onCreateView ties the subscriptions to the fragment's
        // whole life, matching the unregister in onDestroy.
        registerObservable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_resource_list);
        mLoadingIndicatorView = (LoadingIndicatorView) view.findViewById(R.id.loadingIndicator_dynamic);
        mLoadingIndicatorView.readyForWork(this, recyclerView);
        // This column count must agree with the DrawChangeEvent handler, which later switches
        // between the same two values.
        recyclerView.setLayoutManager(new GridLayoutManager(context, !isDrawOpen ? 4 : 3));
        List<Dynamic> dynamics = new ArrayList<>();
        // Starts empty; items are added only after the click listener is attached, and the adapter
        // is set on the list once it is filled.
        mShareResourceAdapter = new ShareResourceAdapter(dynamics);

        mShareResourceAdapter.setOnItemClickListener((adapter, view1, object, position) -> {
            // The report is sent first and for every type, including types the switch below does
            // not open.
            BJDot(object);
            switch (object.type) {
                case "2":
                    Intent intent = new Intent(getActivity(), AudioPlayActivity.class);
                    intent.putExtra("url", object.url);
                    startActivity(intent);
                    break;
                case "1":
                case "4":
                    XLImagePreviewActivity.start(getActivity(), view1, object.url, object.smallUrl, true);
                    break;
                case "3":
                    XLVideoActivity.configPlayer(getActivity()).play(object.url);
                    break;
                case "6":
                    // The item's name becomes the web page title.
                    CommonWebViewActivity.start(getActivity(), 1, object.name, object.url);
                    break;
                case "5":
                case "7":
                case "8":
                case "9":
                    FileIntentUtils.showPdf(getActivity(), object.url);
                    break;
                default:
                    break;
            }
            // The count and the broadcast happen for any type, even when the switch opened
            // nothing.
            ReceiveMsgHelper.getInstance().addActionCount(object.type);
            RxBusManager.getInstance().post(new ActionStatusEvent(object.type));
        });
        // The first fill uses the same filter as a full reload, so both paths show the same set of
        // items.
        mShareResourceAdapter.addAll(filterResource(ReceiveMsgHelper.getInstance().getDynamic()));
        if (mShareResourceAdapter.getItemCount() > 0) {
            mLoadingIndicatorView.success();
        } else {
            mLoadingIndicatorView.empty();
        }
        recyclerView.setAdapter(mShareResourceAdapter);

        return view;
    }

    /**
     * Reports the item's id with its type parsed as an integer, so type "5" is sent as 5.
     */
    private void BJDot(Dynamic dynamic) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileKey", dynamic.id);
        map.put("teachFileType", Integer.parseInt(dynamic.type));
        Api.ready().BJDot("1800089", map, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    // Drops duplicate ids and keeps only the known resource types "1" to "9"
    private List<Dynamic> filterResource(List<Dynamic> temp) {
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic dynamic : temp) {
            // Duplicates are checked only against items already kept, so the first kept copy of an
            // id wins and an earlier copy with an unknown type does not block a later one. Each
            // item is compared with every kept item. For example, [x type "0", x type "2", y type
            // "3", y type "1"] gives [x type "2", y type "3"].
            boolean isRepeat = false;
            for (Dynamic dynamic1 : list) {
                if (dynamic.id.equals(dynamic1.id)) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                switch (dynamic.type) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "9":
                        list.add(dynamic);
                        break;
                }
            }
        }
        return list;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onErrorReLoadData() {

    }

}
