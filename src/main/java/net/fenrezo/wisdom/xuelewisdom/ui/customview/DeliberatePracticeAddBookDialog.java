/*
 * Builds a title-less, transparent-background dialog where the user picks a textbook through four
 * dependent spinners. Subject and grade lists load from the server when create runs; editions load
 * once both are chosen, and books load once an edition is chosen. The fetched lists and selected
 * positions live in the Builder, where the spinner listeners and network callbacks share them. Two
 * request counters make sure only the latest edition or book response fills its spinner. The add
 * button posts the chosen book id; on success it stores the id on the dialog and calls the done
 * listener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.widget.custom.ToastCompat;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Book;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Edition;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Grade;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Subject;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Add_Book;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Edition;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Grade;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Subject;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.HintSpinnerAdapter;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

/**
 * Plain Dialog; the nested Builder supplies its layout, data and listeners.
 */
public class DeliberatePracticeAddBookDialog extends Dialog {
    /**
     * Set only in the add request's success callback, right before the done listener runs, so that
     * listener can read it; it stays null until then.
     */
    public String bookId;

    public DeliberatePracticeAddBookDialog(Context context) {
        super(context);
    }

    /**
     * The negative, positive and done listeners must be set before create's buttons are clicked,
     * because the click handlers call them without checks.
     */
    public static class Builder {

        private Context context;
        private DialogInterface.OnClickListener negativeListener, positiveListener, doneListener;

        private List<M_Subject> mSubjectList = new ArrayList<>();
        /**
         * A value of -1 means nothing is selected; each position indexes its matching list.
         */
        private int mSubjectPosition = -1;

        private List<M_Grade> mGradeList = new ArrayList<>();
        private int mGradePosition = -1;

        private List<M_Edition> mEditionList = new ArrayList<>();
        private int mEditionPosition = -1;
        /**
         * Incremented once per edition fetch, so each callback can tell whether it is still the
         * newest.
         */
        private int mEditionRequest;

        private List<M_Book> mBookList = new ArrayList<>();
        private int mBookPosition = -1;
        private int mBookRequest;

        private TextView btnClose, btnAdd;
        private HintSpinner subjectSpinner, gradeSpinner, bookVersionSpinner, bookNameSpinner;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            negativeListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener onClickListener) {
            positiveListener = onClickListener;
            return this;
        }

        public Builder setDone(DialogInterface.OnClickListener onClickListener) {
            doneListener = onClickListener;
            return this;
        }

        /**
         * Reloads editions for the selected grade level and subject id, and does nothing until
         * both positions are set. Edition and book choices are reset first because they depend on
         * that pair.
         */
        private void selectGradeSubject() {
            if (mSubjectPosition == -1 || mGradePosition == -1) {
                return;
            }
            mEditionPosition = -1;
            mBookPosition = -1;
            mEditionList.clear();
            mBookList.clear();
            // The callback compares its captured value against the counter. For example, a subject
            // change and then a grade change send requests 1 and 2; if request 1 answers last, 1
            // != 2 and its editions are dropped.
            final int request = ++mEditionRequest;
            // Bumping the book counter too means a books answer still pending for the old edition
            // cannot refill the list cleared above.
            mBookRequest++;
            Api.ready().getEditionBySubjectGrade(mGradeList.get(mGradePosition).level,
                    mSubjectList.get(mSubjectPosition).subjectId, new ReqCallBack<RE_Edition>() {
                        @Override
                        public void onReqSuccess(RE_Edition result) {
                            if (request != mEditionRequest) {
                                return;
                            }
                            // The list was cleared before the request, so after this it holds only
                            // this response's editions; a fresh adapter is built over it.
                            mEditionList.addAll(result.editions);
                            HintSpinnerAdapter hintSpinnerAdapter = new HintSpinnerAdapter<>(context, mEditionList, "请选择教材版本");
                            bookVersionSpinner.setAdapter(hintSpinnerAdapter);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }


        /**
         * Inflates the layout, binds the spinners and buttons, starts the subject and grade
         * fetches, and wires the selection cascade. The fetches finish after create returns, so
         * the spinners can appear empty and fill in later.
         */
        public DeliberatePracticeAddBookDialog create() {
            final DeliberatePracticeAddBookDialog dialog = new DeliberatePracticeAddBookDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_deliberate_practice_add_book, null);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            btnClose = (TextView) view.findViewById(R.id.btn_close);
            btnAdd = (TextView) view.findViewById(R.id.btn_add);
            subjectSpinner = (HintSpinner) view.findViewById(R.id.spinner_subject);
            gradeSpinner = (HintSpinner) view.findViewById(R.id.spinner_grade);
            bookVersionSpinner = (HintSpinner) view.findViewById(R.id.spinner_book_version);
            bookNameSpinner = (HintSpinner) view.findViewById(R.id.spinner_class_name);

            // Each spinner first gets an adapter over its still-empty list with its prompt text,
            // so it has an adapter before any data arrives.
            HintSpinnerAdapter subjectSpinnerAdapter = new HintSpinnerAdapter<>(context, mSubjectList, "请选择学科");
            HintSpinnerAdapter editionSpinnerAdapter = new HintSpinnerAdapter<>(context, mEditionList, "请选择教材版本");
            HintSpinnerAdapter gradeSpinnerAdapter = new HintSpinnerAdapter<>(context, mGradeList, "请选择年级");
            HintSpinnerAdapter bookSpinnerAdapter = new HintSpinnerAdapter<>(context, mBookList, "请选择课本");
            subjectSpinner.setAdapter(subjectSpinnerAdapter);
            gradeSpinner.setAdapter(gradeSpinnerAdapter);
            bookVersionSpinner.setAdapter(editionSpinnerAdapter);
            bookNameSpinner.setAdapter(bookSpinnerAdapter);
            Api.ready().getSubjects(new ReqCallBack<RE_Subject>() {
                @Override
                public void onReqSuccess(RE_Subject result) {
                    // Spinner positions index straight into these lists, so server order is the
                    // order used for later lookups.
                    mSubjectList.addAll(result.wrapper);
                    HintSpinnerAdapter spinnerAdapter = new HintSpinnerAdapter<>(context, mSubjectList, "请选择学科");
                    subjectSpinner.setAdapter(spinnerAdapter);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });

            Api.ready().queryGrade(new ReqCallBack<RE_Grade>() {
                @Override
                public void onReqSuccess(RE_Grade result) {
                    mGradeList.addAll(result.wrapper);
                    HintSpinnerAdapter gradeAdapter = new HintSpinnerAdapter<>(context, mGradeList, "请选择年级");
                    gradeSpinner.setAdapter(gradeAdapter);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });

            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position has to be stored before selectGradeSubject runs, because that
                    // method reads both positions.
                    mSubjectPosition = position;
                    selectGradeSubject();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mGradePosition = position;
                    selectGradeSubject();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            bookVersionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mEditionPosition = position;
                    // Choosing an edition invalidates the earlier book choice. The list is cleared
                    // and the counter bumped before the request, so a late answer for a previous
                    // edition is dropped.
                    mBookPosition = -1;
                    mBookList.clear();
                    final int request = ++mBookRequest;
                    // Grade and subject positions are set here, because editions only load through
                    // selectGradeSubject after both are chosen.
                    Api.ready().getBooksBySubjectGradeEdition(mGradeList.get(mGradePosition).level,
                            mSubjectList.get(mSubjectPosition).subjectId,
                            mEditionList.get(mEditionPosition).editionId,
                            new ReqCallBack<RE_Add_Book>() {
                                @Override
                                public void onReqSuccess(RE_Add_Book result) {
                                    if (request != mBookRequest) {
                                        return;
                                    }
                                    mBookList.addAll(result.books);
                                    HintSpinnerAdapter bookNameAdapter = new HintSpinnerAdapter<>(context, mBookList, "请选择课本");
                                    bookNameSpinner.setAdapter(bookNameAdapter);
                                }

                                @Override
                                public void onReqFailed(String errorMsg) {
                                    ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            bookNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is recorded; nothing is sent until the add button is
                    // pressed.
                    mBookPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A transparent window background shows the layout's own shape instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The click does not dismiss anything itself; it only passes the dialog and
            // BUTTON_NEGATIVE to the negative listener.
            btnClose.setOnClickListener(v -> negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE));
            btnAdd.setOnClickListener(v -> {
                // A value of -1 means no book is chosen, so the click only shows the prompt toast
                // and sends nothing.
                if (mBookPosition != -1) {
                    final String chosenBookId = mBookList.get(mBookPosition).bookId;
                    Api.ready().addBook(chosenBookId, new ReqCallBack<RE_Result>() {
                        @Override
                        public void onReqSuccess(RE_Result result) {
                            // The book id was read when the button was clicked, not when the
                            // response arrives.
                            dialog.bookId = chosenBookId;
                            doneListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The positive listener runs as soon as the request is sent, without waiting
                    // for a reply; the done listener runs later, and only on success.
                    positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                } else {
                    ToastCompat.makeText(context, "请选择课本", Toast.LENGTH_SHORT).show();
                }
            });
            return dialog;
        }
    }
}
