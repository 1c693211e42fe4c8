/*
 * Shows the user's textbooks in one list and the units of the selected book in a second list, and
 * lets the user pick, add or delete books and start practice on a unit. onResume, the add-book
 * dialog's done action and a confirmed delete each fetch the books with userBooks, choose one
 * book, refill the book adapter and, when that book's padCoachLicense is 1, fetch its units with
 * selectUnitsByBook; otherwise a tip panel replaces the units. The fields selectPosition and
 * booKId hold the current choice and are read and written by all of these callbacks and by the
 * book click handler. Start and delete clicks come from the two adapters into this fragment, which
 * passes start on to the hosting Activity.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Book;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Unit;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Book;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Units;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DeliberatePracticeBookAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DeliberatePracticeClassAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.DeliberatePracticeAddBookDialog;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

/**
 * 教材列表界面
 */

public class DeliberatePracticeBookFragment extends Fragment implements DeliberatePracticeClassAdapter.StartListener, DeliberatePracticeBookAdapter.BookItemListener {


    /**
     * Kept across onCreateView calls, so the lists, adapters and listeners are built only on the
     * first call and reused after that.
     */
    View rootView;

    /**
     * Backing list handed to the unit adapter; it is filled and emptied only through that
     * adapter's clear and addAll.
     */
    private ArrayList<M_Unit> mUnitList;

    //开始练习
    private OnStartListener mOnStartListener;
    /**
     * Backing list handed to the book adapter; the license checks read the chosen row from it
     * after the adapter has been filled.
     */
    ArrayList<M_Book> mBookList;
    DeliberatePracticeClassAdapter mDeliberatePracticeClassAdapter;
    /**
     * Index in mBookList of the highlighted book; the click handler uses it to find the row whose
     * isSelect flag must be cleared.
     */
    int selectPosition;
    /**
     * Id of the chosen book, or empty when none is chosen yet; reload paths test it with
     * TextUtils.isEmpty to decide whether a choice has been made.
     */
    String booKId;
    DeliberatePracticeBookAdapter mDeliberatePracticeBookAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later call the saved view is returned again, so it must first be detached from its
        // old parent, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_deliberate_practice_book, container, false);

            RecyclerView recyclerViewBook = rootView.findViewById(R.id.recyclerView_book);
            RecyclerView recyclerViewClass = rootView.findViewById(R.id.recyclerView_class);

            mBookList = new ArrayList<>();

            mUnitList = new ArrayList<>();

            mDeliberatePracticeBookAdapter = new DeliberatePracticeBookAdapter(mBookList);
            mDeliberatePracticeClassAdapter = new DeliberatePracticeClassAdapter(mUnitList);

            // Both adapters report their button clicks to this fragment through these fields,
            // which land in onStartBtnClick and onDelBtnClick.
            mDeliberatePracticeClassAdapter.btnListener = this;
            mDeliberatePracticeBookAdapter.btnListener = this;
            recyclerViewClass.setAdapter(mDeliberatePracticeClassAdapter);
            recyclerViewBook.setAdapter(mDeliberatePracticeBookAdapter);

            // Each layout change of the unit list redraws all its rows.
            recyclerViewClass.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mDeliberatePracticeClassAdapter.notifyDataSetChanged();
                }
            });

            mDeliberatePracticeBookAdapter.setOnItemClickListener((adapter, itemView, item, position) -> {
                // A click on the row already selected does nothing, so no repeat unit request is
                // sent.
                if (selectPosition != position) {
                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);

                    // The old row is cleared before the new one is set, so only one book is ever
                    // marked isSelect.
                    mBookList.get(selectPosition).isSelect = false;
                    selectPosition = position;
                    mBookList.get(position).isSelect = true;

                    // booKId is updated before the request goes out, so the reply check below
                    // compares against the newest choice.
                    booKId = mBookList.get(selectPosition).bookId;
                    mDeliberatePracticeBookAdapter.notifyDataSetChanged();

                    // A license value of 1 means the units may be shown; any other value shows the
                    // tip panel instead.
                    if (mBookList.get(selectPosition).padCoachLicense == 1) {
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);

                        // The requested id is captured, because booKId may change again before the
                        // reply arrives.
                        final String reqBookId = mBookList.get(position).bookId;
                        Api.ready().selectUnitsByBook(reqBookId, new ReqCallBack<RE_Units>() {
                            @Override
                            public void onReqSuccess(RE_Units result) {
                                // A reply for a book the user has since clicked away from is
                                // dropped, so it cannot overwrite the units of the newer choice.
                                if (!reqBookId.equals(booKId)) {
                                    return;
                                }

                                // Old units are removed only when the reply arrives, so the
                                // previous book's units stay visible until then.
                                mDeliberatePracticeClassAdapter.clear();
                                mDeliberatePracticeClassAdapter.addAll(result.wrapper);

                            }

                            @Override
                            public void onReqFailed(String errorMsg) {

                            }
                        });
                    } else {
                        // Shown for a book whose license is not 1; the unit list keeps whatever it
                        // held before.
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("当前科目已到期，续期后可继续练习");
                    }
                }

            });

            // Opens the add-book dialog; its done action reloads the whole book list and tries to
            // select the book that was just added.
            rootView.findViewById(R.id.btn_add).setOnClickListener(v -> {
                new DeliberatePracticeAddBookDialog.Builder(getActivity())
                        .setPositiveButton((dialog, which) -> {
                            dialog.dismiss();
                        }).setNegativeButton((dialog, which) -> {
                    dialog.dismiss();
                }).setDone((dialog, which) -> {

                    Api.ready().userBooks(new ReqCallBack<RE_Book>() {
                        @Override
                        public void onReqSuccess(RE_Book result) {
                            // The id of the book picked in the dialog, read from the dialog object
                            // that raised the done action.
                            String id = ((DeliberatePracticeAddBookDialog) dialog).bookId;

                            mDeliberatePracticeBookAdapter.clear();

                            // Cleared so that the choice below is made afresh and never carries
                            // over from before the dialog.
                            booKId = "";
                            // With no books, the units are emptied and the panel asks the user to
                            // add a book.
                            if (result.wrapper == null || result.wrapper.size() == 0) {
                                mDeliberatePracticeClassAdapter.clear();
                                rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("暂无教材，可点击左侧 【添加教材】按钮，完成教材添加");
                                return;
                            }
                            // First choice is the book just added. Example: books A, B (sign 1), C
                            // and dialog id C give selectPosition 2.
                            for (M_Book mBook : result.wrapper
                            ) {
                                if (mBook.bookId.equals(id)) {
                                    selectPosition = result.wrapper.indexOf(mBook);
                                    booKId = mBook.bookId;
                                    mBook.isSelect = true;

                                    break;
                                }
                            }

                            //未找到新添加的教材时，选中默认教材
                            if (TextUtils.isEmpty(booKId) && result.wrapper.size() > 0) {
                                // Second choice is the book with sign 1. Example: the dialog id X
                                // is not listed, so B at index 1 is chosen.
                                for (M_Book mBook : result.wrapper
                                ) {
                                    if (mBook.sign == 1) {
                                        selectPosition = result.wrapper.indexOf(mBook);
                                        booKId = mBook.bookId;
                                        mBook.isSelect = true;

                                        break;
                                    }
                                }
                            }

                            // Last choice is row 0, for a list where no id matched and no book has
                            // sign 1, such as A, C with id X.
                            if (TextUtils.isEmpty(booKId) && result.wrapper.size() > 0) {
                                result.wrapper.get(0).isSelect = true;
                                booKId = result.wrapper.get(0).bookId;
                                selectPosition = 0;

                            }

                            // The adapter is filled only after isSelect is set on the chosen book,
                            // so the highlight is in place when the rows are drawn.
                            mDeliberatePracticeBookAdapter.addAll(result.wrapper);

                            mDeliberatePracticeClassAdapter.clear();
                            // Units are cleared first, so an expired book shows no units from the
                            // book picked earlier.
                            if (mBookList.get(selectPosition).padCoachLicense == 1) {
                                rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);


                                Api.ready().selectUnitsByBook(booKId, new ReqCallBack<RE_Units>() {
                                    @Override
                                    public void onReqSuccess(RE_Units result) {

                                        mDeliberatePracticeClassAdapter.addAll(result.wrapper);

                                    }

                                    @Override
                                    public void onReqFailed(String errorMsg) {

                                    }
                                });
                            } else {
                                rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("当前科目已到期，续期后可继续练习");
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {

                        }
                    });
                }).create().show();
            });
        }


        return rootView;
    }


    /**
     * Reloads the books on every resume, keeping the remembered booKId when that book is still
     * listed and otherwise falling back as the comments below describe.
     */
    @Override
    public void onResume() {
        super.onResume();
        //教材列表请求
        Api.ready().userBooks(new ReqCallBack<RE_Book>() {
            @Override
            public void onReqSuccess(RE_Book result) {

                mDeliberatePracticeClassAdapter.clear();
                mDeliberatePracticeBookAdapter.clear();

                if (result.wrapper != null && result.wrapper.size() != 0) {

                    for (M_Book mBook : result.wrapper
                    ) {
                        // With a remembered id only that id can match; with none, only a book with
                        // sign 1 can, so a remembered but missing id never leads to the sign 1
                        // book.
                        boolean flag = false;
                        if (!TextUtils.isEmpty(booKId)) {

                            if (mBook.bookId.equals(booKId)) {
                                flag = true;
                            }
                        } else {
                            if (mBook.sign == 1) {
                                flag = true;
                            }
                        }

                        if (flag) {
                            // indexOf finds the first element equal to mBook; for the element
                            // taken from the same list this gives its own index unless an earlier
                            // element is equal to it.
                            selectPosition = result.wrapper.indexOf(mBook);
                            booKId = mBook.bookId;
                            mBook.isSelect = true;

                            break;
                        }
                    }

                    // A remembered id that is no longer in the list is dropped.
                    if (!TextUtils.isEmpty(booKId) && (selectPosition >= result.wrapper.size()
                            || !booKId.equals(result.wrapper.get(selectPosition).bookId))) {
                        booKId = "";
                    }

                    // This runs when no id matched and no book with sign 1 was chosen. Row 0 is
                    // selected in that case.
                    if (TextUtils.isEmpty(booKId) && result.wrapper.size() > 0) {
                        result.wrapper.get(0).isSelect = true;
                        booKId = result.wrapper.get(0).bookId;
                        selectPosition = 0;
                    }


                    // Filled after the choice is made, so isSelect is already set on exactly one
                    // book when the rows are drawn.
                    mDeliberatePracticeBookAdapter.addAll(result.wrapper);

                    //判断当前科目是否过期
                    if (mBookList.get(selectPosition).padCoachLicense == 1) {
                        // Unlike the click handler, the units are cleared at the start of this
                        // callback rather than when the unit reply arrives.
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);

                        Api.ready().selectUnitsByBook(booKId, new ReqCallBack<RE_Units>() {
                            @Override
                            public void onReqSuccess(RE_Units result) {

                                mDeliberatePracticeClassAdapter.addAll(result.wrapper);

                            }

                            @Override
                            public void onReqFailed(String errorMsg) {

                            }
                        });
                    } else {
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("当前科目已到期，续期后可继续练习");
                    }
                } else {
                    // No books: both lists were already cleared above, so only the panel asking
                    // the user to add a book is left.
                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("暂无教材，可点击左侧 【添加教材】按钮，完成教材添加");
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {


            }
        });
    }

    /**
     * Asks the user to confirm, then deletes the book on the server and reloads the list, choosing
     * the sign 1 book or else row 0.
     */
    private void showDelTip(final String bookId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("删除教材");
        alertDialog.setMessage("删除教材后可通过添加教材找回");

        alertDialog.setPositiveButton("删除", (dialog, which) -> {

            dialog.dismiss();

            Api.ready().delBook(bookId, new ReqCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {

                    // Cleared before the reload, so the deleted book can never remain the choice,
                    // even when it was the one selected.
                    booKId = "";
                    Api.ready().userBooks(new ReqCallBack<RE_Book>() {
                        @Override
                        public void onReqSuccess(RE_Book result) {

                            mDeliberatePracticeClassAdapter.clear();
                            mDeliberatePracticeBookAdapter.clear();

                            if (result.wrapper != null && result.wrapper.size() != 0) {

                                // Only sign is checked here; any earlier choice is gone, since
                                // booKId was emptied after the delete succeeded.
                                for (M_Book mBook : result.wrapper
                                ) {
                                    if (mBook.sign == 1) {
                                        selectPosition = result.wrapper.indexOf(mBook);
                                        booKId = mBook.bookId;
                                        mBook.isSelect = true;

                                        break;
                                    }
                                }

                                if (TextUtils.isEmpty(booKId) && result.wrapper.size() > 0) {
                                    result.wrapper.get(0).isSelect = true;
                                    booKId = result.wrapper.get(0).bookId;
                                    selectPosition = 0;

                                }

                                mDeliberatePracticeBookAdapter.addAll(result.wrapper);

                                // Same license check as the other reload paths: license 1 fetches
                                // units for booKId, anything else shows the tip panel.
                                if (mBookList.get(selectPosition).padCoachLicense == 1) {
                                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);
                                    Api.ready().selectUnitsByBook(booKId, new ReqCallBack<RE_Units>() {
                                        @Override
                                        public void onReqSuccess(RE_Units result) {

                                            mDeliberatePracticeClassAdapter.addAll(result.wrapper);

                                        }

                                        @Override
                                        public void onReqFailed(String errorMsg) {

                                        }
                                    });


                                } else {
                                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                                    ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("当前科目已到期，续期后可继续练习");
                                }
                            } else {
                                rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_no_point_tip)).setText("暂无教材，可点击左侧 【添加教材】按钮，完成教材添加");
                            }

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {

                        }
                    });


                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });

        });
        alertDialog.setNegativeButton("取消", (dialog, which) -> {

            dialog.dismiss();
        });
        alertDialog.show();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The host Activity must implement OnStartListener; any other host makes attach throw a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStartListener) {
            mOnStartListener = (OnStartListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment holds no reference to an Activity it is no longer attached
        // to.
        mOnStartListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards the unit id and name picked in the unit list to the host Activity, which starts the
     * practice.
     */
    @Override
    public void onStartBtnClick(final String id, final String name) {

        mOnStartListener.onStartClick(id, name);
    }

    @Override
    public void onDelBtnClick(final String id) {
        showDelTip(id);
    }

    /**
     * Implemented by the host Activity to receive the unit chosen for practice.
     */
    public interface OnStartListener {
        void onStartClick(String id, String name);
    }
}
