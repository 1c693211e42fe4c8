/*
 * Builds the rows of a grouped homework question list: header rows show a group title, and each
 * question row uses one of three holder layouts picked from its question type (speaking,
 * listening, or all others). getView picks a holder by getItemViewType, inflates and tags the row
 * only when no recycled view is given, and then calls reset(position) to bind text, audio, the
 * status icon and the click handler. The status icon depends on adapter-wide flags set in the
 * constructor (teacher checked, submitted, teacher taken, parent login, work type) and on each
 * question's score and answer status. Row clicks go to the OnItemClickListener as the question id.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.NumberUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AudioTextView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.Constant;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * Headers are String group titles and items are M_Question_work; items, getItem, getHeader and
 * isItemHeader come from AbstractGroupedAdapter.
 */
public class DoHomeWorkListAdapter extends AbstractGroupedAdapter<String, M_Question_work> {

    /**
     * Header rows use -1, the value Android's AdapterView reserves as ITEM_VIEW_TYPE_IGNORE, so
     * the list does not keep header views for recycling; question rows use 0 (sync), 1 (listen) or
     * 2 (speak).
     */
    private final static int tagType = -1;
    private final static int syncType = 0;
    private final static int listenType = 1;//      听力
    private final static int speakType = 2;//       口语
    /**
     * Returned by getViewTypeCount; the list needs each recycled view type to be below this count,
     * and question rows only use 0 to 2.
     */
    private final static int typeCount = 4;
    private Context mContext;

    private int mNormalMargin = 0;
    private int mMarginWidthIcon = 0;

    private OnItemClickListener onItemClickListener;
    private boolean mIsTeacherCheck;
    private boolean mIsTeacherTaken;
    private boolean mIsStudentSubmit;
    private boolean mFinishStatus;
    private boolean mIsParent;
    private String workType;

    /**
     * The three status strings become flags once, through Utils.isYes, and the parent flag is read
     * from the login helper at this point, so a change in any of them needs a new adapter.
     */
    public DoHomeWorkListAdapter(Context context, String checkStatus, String subStatus, String takeStatus,
                                 String workType) {
        super(context);
        mContext = context;
        mIsTeacherCheck = Utils.isYes(checkStatus);
        mIsStudentSubmit = Utils.isYes(subStatus);
        mIsTeacherTaken = Utils.isYes(takeStatus);
        this.workType = workType;
        mIsParent = XLLoginHelper.getInstance().isParent();

        mNormalMargin = DisplayUtil.dip2px(32);
        mMarginWidthIcon = DisplayUtil.dip2px(68);
    }

    /**
     * The only status flag that can change after construction.
     */
    public void setFinishStatus(String finishStatus) {
        mFinishStatus = Utils.isYes(finishStatus);
    }

    /**
     * An empty list or a header position gives the header type; otherwise the question type string
     * goes through NumberUtil.strToInt, so a speaking question gives 2, a listening question 1 and
     * every other number 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || items.isEmpty()) {
            return tagType;
        }
        if (isItemHeader(position)) {
            return tagType;
        }
        String queType = getItem(position).getQueType();
        int type = NumberUtil.strToInt(queType);
        if (type == Constant.QUESTION_TYPE_SPEAK) {
            return speakType;
        } else if (type == Constant.QUESTION_TYPE_LISTEN) {
            return listenType;
        } else
            return syncType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A holder is created only when the list passes no recycled view; it inflates its own layout
     * and is stored as the row's tag. A recycled view is assumed to carry the holder class for the
     * same type, which holds because the list only reuses a view for a row with the same
     * getItemViewType. Both paths end in reset, which rebinds all row content for the new
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeWorkHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case syncType:
                    holder = new SyncHolder();
                    break;
                case listenType:
                    holder = new ListenHolder();
                    break;
                case speakType:
                    holder = new SpeakHolder();
                    break;
                case tagType:
                    holder = new TagHolder();
                    break;
                default:
                    break;

            }
            convertView = holder.bindView();
            convertView.setTag(holder);
        } else {
            switch (type) {
                case syncType:
                    holder = (SyncHolder) convertView.getTag();
                    break;
                case listenType:
                    holder = (ListenHolder) convertView.getTag();
                    break;
                case speakType:
                    holder = (SpeakHolder) convertView.getTag();
                    break;
                case tagType:
                    holder = (TagHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        holder.reset(position);
        return convertView;
    }

    /**
     * The drawable behind id must be a BitmapDrawable or the cast throws ClassCastException; each
     * call fetches it again from resources.
     */
    private Bitmap getBitmapImage(int id) {
        return ((BitmapDrawable) mContext.getResources().getDrawable(id)).getBitmap();
    }

    private Bitmap getBitmapA() {
        return getBitmapImage(R.mipmap.ic_score_a);
    }

    private Bitmap getBitmapB() {
        return getBitmapImage(R.mipmap.ic_score_b);
    }

    private Bitmap getBitmapC() {
        return getBitmapImage(R.mipmap.ic_score_c);
    }

    private Bitmap getBitmapD() {
        return getBitmapImage(R.mipmap.ic_score_d);
    }

    private Bitmap getBitmapRight() {
        return getBitmapImage(R.mipmap.ic_score_right);
    }

    private Bitmap getBitmapWrong() {
        return getBitmapImage(R.mipmap.ic_score_wrong);
    }

    private Bitmap getBitmapNormal() {
        return getBitmapImage(R.mipmap.ic_do_homework);
    }

    private Bitmap getBitmapDone() {
        return getBitmapImage(R.mipmap.ic_score_done);
    }

    /**
     * Reads the first stored answer as a number and shows a mark: 0 gives the wrong icon, 1 the
     * right icon, and a null or empty answer list or any other number gives the default homework
     * icon.
     */
    void processJudge(ImageView syncIv, M_Question_work questionWork) {
        int judgeAnswer = -1;
        List<String> list = questionWork.answerList;
        if (list != null && !list.isEmpty()) {
            judgeAnswer = Convert.toInt(list.get(0));
        }
        switch (judgeAnswer) {
            case 0:
                syncIv.setImageBitmap(getBitmapWrong());
                break;
            case 1:
                syncIv.setImageBitmap(getBitmapRight());
                break;
            default:
                syncIv.setImageBitmap(getBitmapNormal());
                break;

        }
    }

    /**
     * Maps the first stored answer to an option letter icon: "1" to A, "2" to B, "3" to C, "4" to
     * D. A null or empty list or any other number, such as "5", shows the default homework icon.
     */
    void processSelect(ImageView syncIv, M_Question_work questionWork) {
        int answerIndex = -1;
        List<String> answerList = questionWork.answerList;
        if (answerList != null && !answerList.isEmpty()) {
            answerIndex = Convert.toInt(answerList.get(0));
        }
        switch (answerIndex) {
            case 1:
                syncIv.setImageBitmap(getBitmapA());
                break;
            case 2:
                syncIv.setImageBitmap(getBitmapB());
                break;
            case 3:
                syncIv.setImageBitmap(getBitmapC());
                break;
            case 4:
                syncIv.setImageBitmap(getBitmapD());
                break;
            default:
                syncIv.setImageBitmap(getBitmapNormal());
                break;
        }
    }

    /**
     * A score counts only after the teacher has taken the work and the student has submitted it,
     * and only from 1 to 6; for example 6 passes, while 0 or 7 fall through to the other icon
     * rules.
     */
    private boolean hasScore(int score) {
        return mIsTeacherTaken && mIsStudentSubmit && score > 0 && score < 7;
    }

    /**
     * Question types whose score icon is shown after submission even when hasScore is false; every
     * other type, such as speaking, subjective or discussion, is not in this set.
     */
    private boolean needShowResult(int queType) {
        return queType == Constant.QUESTION_TYPE_JUDGE ||
                queType == Constant.QUESTION_TYPE_FILL_TEXT ||
                queType == Constant.QUESTION_TYPE_SINGLE_SELECT ||
                queType == Constant.QUESTION_TYPE_MULTI_SELECT ||
                queType == Constant.QUESTION_TYPE_LISTEN;
    }


    /**
     * Holder for a group header row.
     */
    public class TagHolder extends HomeWorkHolder {

        private TextView tagTv;

        @Override
        protected View bindView() {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_title_homework, null);
            convertView = getReusableView(convertView, R.layout.item_title_homework);
            tagTv = (TextView) convertView.findViewById(R.id.tv_title_homework);
            return convertView;
        }

        /**
         * Visibility is set on both branches so the title view never keeps a hidden or shown state
         * from an earlier bind; an empty header takes no height.
         */
        @Override
        protected void reset(int position) {
            String header = getHeader(position);
            tagTv.setText(header);
            if (TextUtils.isEmpty(header)) {
                tagTv.setVisibility(View.GONE);
            } else {
                tagTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for every question that is neither speaking nor listening: rich text content, a type
     * label and a status icon.
     */
    public class SyncHolder extends HomeWorkHolder {

        private MagicImageTextView textView;
        private ImageView imageView;
        private TextView typeTextView;

        @Override
        protected View bindView() {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choice_homework, null);
            textView = (MagicImageTextView) convertView.findViewById(R.id.tv_choice_homework);
            imageView = (ImageView) convertView.findViewById(R.id.iv_choice_homework);
            typeTextView = (TextView) convertView.findViewById(R.id.tv_homework_type);
            return convertView;
        }

        /**
         * queType goes through Integer.parseInt here, so it must be a decimal integer string or a
         * NumberFormatException is thrown. Chinese-to-English questions show their translation;
         * all others show the question content.
         */
        @Override
        protected void reset(int position) {
            final M_Question_work item = getItem(position);
            int queType = Integer.parseInt(item.getQueType());
            if (queType == Constant.QUESTION_TYPE_CTOE) {
                textView.bindData(item.translation);
            } else {
                textView.bindData(item.getQueContent());
            }
            // The type label is only written when workType is "8"; for any other work type its
            // text is not touched.
            if ("8".equals(workType)) {
                switch (queType) {
                    case Constant.QUESTION_TYPE_JUDGE:
                        typeTextView.setText("判断题");
                        break;
                    case Constant.QUESTION_TYPE_FILL_TEXT:
                        typeTextView.setText("填空题");
                        break;
                    case Constant.QUESTION_TYPE_SUBJECTIVE:
                        typeTextView.setText("主观题");
                        break;
                    case Constant.QUESTION_TYPE_DISCUSS:
                        typeTextView.setText("讨论题");
                        break;
                    case Constant.QUESTION_TYPE_EXTRA:
                        typeTextView.setText("课外作业");
                        break;
                    case Constant.QUESTION_TYPE_SINGLE_SELECT:
                    case Constant.QUESTION_TYPE_MULTI_SELECT:
                        typeTextView.setText("选择题");
                        break;
                    case Constant.QUESTION_TYPE_SPEAK:
                        typeTextView.setText("口语题");
                        break;
                    case Constant.QUESTION_TYPE_LISTEN:
                        typeTextView.setText("听力题");
                        break;
                    case Constant.QUESTION_TYPE_CTOE:
                        typeTextView.setText("中译英");
                        break;
                    case Constant.QUESTION_TYPE_ETOC:
                        typeTextView.setText("英译中");
                        break;
                    default:
                }
            }
            final String queId = item.getQueId();
            // The listener is replaced on every bind so a recycled row reports the id of the
            // question it now shows; the id is held in a final local for the anonymous class.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(queId);
                    }
                }
            });
            // Icon rules in order: a score passing hasScore shows its score icon; else a submitted
            // question of a needShowResult type shows the icon for whatever score it has, even 0,
            // when the teacher has taken the work or workType is "8"; else an answered question
            // shows the icon for 7 if the teacher has taken the work, or the done bitmap if not;
            // else the default homework icon. For example, a submitted fill-in question with score
            // 0 and workType "8" takes the second rule.
            int score = Convert.toInt(item.getScore());
            if (hasScore(score)) {
                imageView.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(score));
            } else {
                boolean showResult = needShowResult(queType);
                if ((mIsTeacherTaken || "8".equals(workType)) && showResult && mIsStudentSubmit) {
                    imageView.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(score));
                } else {
                    boolean answerStatus = Utils.isYes(item.getAnswerStatus());
                    if (answerStatus) {
                        imageView.setImageBitmap(getBitmapDone());
                        if (mIsTeacherTaken) {
                            imageView.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(7));
                        } else {
                            imageView.setImageBitmap(getBitmapDone());
                        }
                    } else {
                        imageView.setImageBitmap(getBitmapNormal());
                    }
                }
            }
        }

    }


    /**
     * Holder for listening questions: a numbered title, normal and slow-speed players for the same
     * recording, and a status icon.
     */
    public class ListenHolder extends HomeWorkHolder {

        private TextView englishSpokenTv;
        private ImageView englishSpokenIv;
        private AudioTextView mNormalSpeedView;
        private AudioTextView mSlowSpeedView;

        @Override
        protected View bindView() {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_english_listen, null);
            englishSpokenTv = (TextView) convertView.findViewById(R.id.tv_english_listen);
            englishSpokenIv = (ImageView) convertView.findViewById(R.id.iv_english_listen);

            mNormalSpeedView = (AudioTextView) convertView.findViewById(R.id.itemHomeWorkListen_normalSpeed);
            mSlowSpeedView = (AudioTextView) convertView.findViewById(R.id.itemHomeWorkListen_slowSpeed);
            return convertView;
        }

        @Override
        protected void reset(int position) {

            // The number in the title is the adapter position, so header rows above the question
            // are counted in it.
            englishSpokenTv.setText(mContext.getString(R.string.txt_listen_title,String.valueOf(position)));
            final M_Question_work listen = getItem(position);
            String score = listen.getScore();
            final String queId = listen.getQueId();
            boolean answerStatus = Utils.isYes(listen.getAnswerStatus());
            // Audio is bound only when a recording URL is present; the slow-speed view gets the
            // same URL together with 0.8f.
            if (!TextUtils.isEmpty(listen.getTapeFileUrl())) {
                mNormalSpeedView.bindData(listen.getTapeFileUrl());
                mSlowSpeedView.bindData(listen.getTapeFileUrl(), 0.8f);
            }

            // Icon order: a score passing hasScore shows its score icon; otherwise, after
            // submission, the icon for 7 (answered) or 8 (not answered) is shown; before
            // submission the done or to-do icon follows the answer status.
            if (hasScore(Convert.toInt(score))) {
                englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(NumberUtil.strToInt(score)));
            } else if (mIsStudentSubmit) {
                if (answerStatus) {
                    englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(7));
                } else {
                    englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(8));
                }
            } else if (answerStatus) {
                englishSpokenIv.setImageResource(R.mipmap.ic_score_done);
            } else {
                englishSpokenIv.setImageResource(R.mipmap.ic_do_homework);
            }

            //家长版对于未做完的不显示完成的感叹号
            if (!Utils.isYes(listen.getAnswerStatus()) && mIsParent) {
                englishSpokenIv.setVisibility(View.GONE);
            } else {
                // Making the icon visible again is needed because a recycled row may come from an
                // unanswered question that was hidden for a parent login.
                englishSpokenIv.setVisibility(View.VISIBLE);
            }

            // Rebound on each bind so the click reports this row's question id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(queId);
                    }
                }
            });
        }

    }


    /**
     * Holder for speaking questions: the question text and a status icon, with the same icon and
     * parent-hiding rules as ListenHolder.
     */
    public class SpeakHolder extends HomeWorkHolder {

        private TextView englishSpokenTv;
        private ImageView englishSpokenIv;

        @Override
        protected View bindView() {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_english_spoken, null);
            englishSpokenTv = (TextView) convertView.findViewById(R.id.tv_english_spoken);
            englishSpokenIv = (ImageView) convertView.findViewById(R.id.iv_english_spoken);
            return convertView;
        }


        @Override
        protected void reset(int position) {
            final M_Question_work spoken = getItem(position);
            englishSpokenTv.setText(spoken.getQueContent());
            String score = spoken.getScore();
            final String queId = spoken.getQueId();
            boolean answerStatus = Utils.isYes(spoken.getAnswerStatus());

            // Same icon order as the listening row: a valid score, then 7 or 8 after submission,
            // then done or to-do before it.
            if (hasScore(Convert.toInt(score))) {
                englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(Convert.toInt(score)));
            } else if (mIsStudentSubmit) {
                if (answerStatus) {
                    englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(7));
                } else {
                    englishSpokenIv.setImageResource(ConstantHelper.getHomeWorkScoreTypeId(8));
                }
            } else if (answerStatus) {
                englishSpokenIv.setImageResource(R.mipmap.ic_score_done);
            } else {
                englishSpokenIv.setImageResource(R.mipmap.ic_do_homework);
            }

            //家长版对于未做完的不显示完成的感叹号
            if (!Utils.isYes(spoken.getAnswerStatus()) && mIsParent) {
                englishSpokenIv.setVisibility(View.GONE);
            } else {
                // Shown again on this branch so a reused row that was hidden for a parent shows
                // its icon.
                englishSpokenIv.setVisibility(View.VISIBLE);
            }

            // Rebound on each bind so a reused row reports its current question id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(queId);
                    }
                }
            });
        }
    }


    /**
     * Base holder: bindView must inflate the row, keep it in convertView and return it, and reset
     * fills that row for a position. getView calls them in that order, so reset can rely on the
     * views found in bindView.
     */
    public class HomeWorkHolder {

        protected View convertView;

        protected View bindView() {
            return convertView;
        }

        protected void reset(int position) {

        }
    }

    /**
     * Must cover every view type the adapter returns other than the header type.
     */
    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    public interface OnItemClickListener {
        void onItemClick(String queId);
    }
}
