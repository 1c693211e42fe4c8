/*
 * Shows a subjective question and a handwriting canvas, then saves the handwriting as a PNG file
 * for the host activity. The question comes in through the fragment arguments and is read back in
 * onCreateView. onCreateView binds the title, the content, the image grid and the optional audio
 * clip, and routes every button to onClick. onClick drives the canvas (undo, redo, pen, eraser)
 * and reports save or cancel through mListener. That listener is the host activity, captured in
 * onAttach and released in onDetach.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.widget.drawview.enums.DrawingCapture;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.drawview.views.WriteView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourceAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;

/**
 * A {@link Fragment} for handwriting the answer to a subjective question.
 */
public class WriteFragment extends Fragment implements View.OnClickListener{


    /**
     * Bundle key under which newInstance stores the question and onCreateView reads it back.
     */
    private static final String PARAM_QUESTION = "question"; //问题

    /**
     * Filled from the arguments in onCreateView; its files, content, options and id feed the views
     * and the save callback.
     */
    private M_Question_work mQuestion;

    private WriteView mWriteView;
    private TapePlayView mTapePlayView;
    private TextView tvTitle;
    private MagicImageTextView contentTv;
    private ImageButton ibWritePre, ibWriteNext, ibWritePen, ibWriteEraser;
    /**
     * Host activity callback, set in onAttach and nulled in onDetach, so it is usable only while
     * attached.
     */
    private SubjectiveInfoFragment.OnSubjectiveFragmentListener mListener;

    public WriteFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment WriteFragment.
     */
    public static WriteFragment newInstance(M_Question_work question) {
        // The question goes into the arguments Bundle rather than a field, so the fragment
        // framework restores it when it recreates this fragment.
        WriteFragment fragment = new WriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestion = (M_Question_work) bundle.getSerializable(PARAM_QUESTION);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_write, container, false);
        ibWritePre = (ImageButton) view.findViewById(R.id.ib_write_pre);
        ibWriteNext = (ImageButton) view.findViewById(R.id.ib_write_next);
        ibWritePen = (ImageButton) view.findViewById(R.id.ib_write_pen);
        ibWriteEraser = (ImageButton) view.findViewById(R.id.ib_write_eraser);

        mWriteView = (WriteView) view.findViewById(R.id.draw_view);
        // Of these callbacks only onEndDrawing acts: it forces a redraw once a stroke ends.
        mWriteView.setOnDrawViewListener(new WriteView.OnDrawViewListener() {
            @Override
            public void onStartDrawing() {

            }

            @Override
            public void onEndDrawing() {
                mWriteView.invalidate();
            }

            @Override
            public void onClearDrawing() {

            }

            @Override
            public void onRequestText() {

            }

            @Override
            public void onAllMovesPainted() {

            }
        });

        // The question scroll area gets full width and a height of half the screen minus 40, as
        // DisplayUtil reports it; a screen height of 1280 gives 1280 / 2 - 40 = 600.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.getScreenHeight() / 2 - 40);
        view.findViewById(R.id.sv_question).setLayoutParams(params);

        tvTitle = (TextView) view.findViewById(R.id.tv_que_title);
        tvTitle.setText("主观题");

        // 题目音频和图像
        List<M_Resource> fileList = mQuestion.getQueFile();
        // With no file list the grid and tape views keep their layout visibility and nothing is
        // bound to them.
        if (fileList != null) {
            List<M_Resource> imageList = new ArrayList<>(fileList.size());
            M_Resource queTape = null;
            // An item goes to the tape slot only if it is flagged as tape and has an audio file
            // type; everything else, including tapes with other file types, goes to the grid. If
            // several audio tapes exist, the last one wins.
            for (int i = 0; i < fileList.size(); i++) {
                M_Resource m = fileList.get(i);
                if (m.isTape() && FileTypes.isFileAudio(m.getFiletype())) {
                    queTape = m;
                } else {
                    imageList.add(m);
                }
            }

            mTapePlayView = (TapePlayView) view.findViewById(R.id.ll_subject_questionTape);

            questionResourceGridView = (RecyclerView) view.findViewById(R.id.question_resource_grid_view);
            questionResourceGridView.setVisibility(View.VISIBLE);
            questionResourceViewAdapter = new ResourceAdapter(imageList);
            // Three columns per row. The overridden onMeasure compares each width spec with
            // oldWidthSpec, which starts at 0, and refreshes the adapter whenever the width
            // changes so the cells are laid out again for the new width.
            questionResourceGridView.setLayoutManager(new GridLayoutManager(getContext(), 3) {
                @Override
                public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, final int widthSpec, final int heightSpec) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                    if (oldWidthSpec != widthSpec) {
                        //宽度变化时刷新列表
                        questionResourceViewAdapter.notifyDataSetChanged();
                        oldWidthSpec = widthSpec;
                    }
                }
            });
            questionResourceGridView.setAdapter(questionResourceViewAdapter);
            // The player is bound and shown only when the loop found an audio tape.
            if (queTape != null) {
                mTapePlayView.bindData(queTape.getAudioTime(), queTape.getUrl());
                mTapePlayView.setVisibility(View.VISIBLE);
            }
        }

        contentTv = (MagicImageTextView) view.findViewById(R.id.tv_content);
        // Binds the question text together with its options, converted by
        // ConstantHelper.transAnswer, at size 15.
        contentTv.bindData(mQuestion.getQueContent(), ConstantHelper.transAnswer(mQuestion.optionList), 15);

        // All six controls share this fragment as click listener and are told apart by view id in
        // onClick.
        view.findViewById(R.id.btn_write_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_write_save).setOnClickListener(this);
        ibWritePre.setOnClickListener(this);
        ibWriteNext.setOnClickListener(this);
        ibWritePen.setOnClickListener(this);
        ibWriteEraser.setOnClickListener(this);
        return view;
    }


    private RecyclerView questionResourceGridView;
    private EfficientRecyclerAdapter questionResourceViewAdapter;
    private int oldWidthSpec;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_write_save:
                // createCapture returns an array; when asked for BITMAP, its first element is
                // taken as the drawn image.
                Bitmap bm = (Bitmap) mWriteView.createCapture(DrawingCapture.BITMAP)[0];
                try {
                    // Asks CacheFileUtils for a new file under "/write" with a ".png" extension;
                    // createNewFile makes sure it exists on disk before the stream opens it.
                    File f = CacheFileUtils.getNewFile("/write", "." + "png");
                    f.createNewFile();
                    try (FileOutputStream e = new FileOutputStream(f)) {
                        // PNG is lossless, so the quality value of 100 is ignored by
                        // Bitmap.compress; the try-with-resources closes the stream before the
                        // listener is called.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, e);
                    }
                    // The listener is told only after a successful write. On IOException the trace
                    // is logged, a toast tells the user, no callback fires, and the fragment stays open.
                    mListener.onWriteComplete(f.getPath(),mQuestion.getQueId());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(v.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_write_cancel:
                // Cancel only notifies the host; the drawing is neither saved nor cleared here.
                mListener.onWriteCancel();
                break;
            case R.id.ib_write_pre:
                // Undo and redo are checked first, so a tap with no history does nothing.
                if (mWriteView.canUndo()) {
                    mWriteView.undo();
                }
                break;
            case R.id.ib_write_next:
                if (mWriteView.canRedo()) {
                    mWriteView.redo();
                }
                break;
            case R.id.ib_write_pen:
                // Pen mode highlights the pen icon, dims the eraser icon and draws with width 4;
                // the eraser branch does the mirror image with a wider width of 32.
                ibWritePen.setImageResource(R.mipmap.ic_write_pen_p);
                ibWriteEraser.setImageResource(R.mipmap.ic_write_eraser_n);
                mWriteView.setDrawingMode(DrawingMode.DRAW);
                mWriteView.setDrawWidth(4);
                break;
            case R.id.ib_write_eraser:
                ibWritePen.setImageResource(R.mipmap.ic_write_pen_n);
                ibWriteEraser.setImageResource(R.mipmap.ic_write_eraser_p);
                mWriteView.setDrawingMode(DrawingMode.ERASER);
                mWriteView.setDrawWidth(32);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the subjective-fragment listener, or attaching throws a
        // RuntimeException at once instead of failing later on a null listener.
        if (context instanceof SubjectiveInfoFragment.OnSubjectiveFragmentListener) {
            mListener = (SubjectiveInfoFragment.OnSubjectiveFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the old activity.
        mListener = null;
    }

}
