/*
 * Feeds a RecyclerView of classroom dynamics built on EfficientRecyclerAdapter, picking one of
 * five row kinds for each Dynamic and binding it. getItemViewType picks the kind from the
 * Dynamic's predicates. onCreateViewHolder, getViewHolderClass and getLayoutResId each map that
 * kind to the same layout and holder class, so the three mappings must agree. Each holder's
 * updateView looks up its views and switches on the Dynamic's type string to set icons,
 * backgrounds and text. The answer and vote rows report taps through the shared btnListener field,
 * which is null-checked on every use, so those taps do nothing until a listener is assigned.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Vote;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageOption;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.DynamicsVoteView;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class DynamicsAdapter extends EfficientRecyclerAdapter<Dynamic> {

    /**
     * View-type codes 1 to 5, each an offset from TYPE_DYNAMICS_ANSWER. The three mapping methods
     * below switch on these exact values, so the codes must stay distinct.
     */
    public static final int TYPE_DYNAMICS_ANSWER = 1;
    public static final int TYPE_DYNAMICS_PIC = TYPE_DYNAMICS_ANSWER + 1;
    public static final int TYPE_DYNAMICS_OTHER = TYPE_DYNAMICS_ANSWER + 2;
    public static final int TYPE_DYNAMICS_VOTE = TYPE_DYNAMICS_ANSWER + 3;
    public static final int TYPE_DYNAMICS_HANZI = TYPE_DYNAMICS_ANSWER + 4;
    /**
     * Receiver for answer and vote taps, assigned from outside. It is read when a tap happens, not
     * when a row binds, so a listener set after binding still receives taps on rows already on
     * screen.
     */
    public BtnListener btnListener;

    @Override
    public int getItemViewType( int position ) {
        // The checks run in a fixed order, so a Dynamic for which several predicates hold takes
        // the first match. For example, an item that reports both isPicOrVideo and isAnswer is
        // shown as a picture row. An item matching none of the checks falls through to
        // TYPE_DYNAMICS_OTHER.
        if (get(position).isPicOrVideo()) {
            return TYPE_DYNAMICS_PIC;
        } else if (get(position).isAnswer()) {
            return TYPE_DYNAMICS_ANSWER;
        } else if (get(position).isVote()) {
            return TYPE_DYNAMICS_VOTE;
        } else if (get(position).isHanZi()) {
            return TYPE_DYNAMICS_HANZI;
        }
        return TYPE_DYNAMICS_OTHER;
    }

    @Override
    public EfficientViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        //此处传parent还是null需要在项目中进行测试
        if (viewType == TYPE_DYNAMICS_ANSWER) {
            // Inflating against the parent without attaching applies the layout's own layout_width
            // and layout_height to the item.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamics_answer, parent, false);
            return new DynamicsAnswerViewHolder(view);
        } else if (viewType == TYPE_DYNAMICS_PIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamics_pic, parent, false);
            return new DynamicsPicViewHolder(view);
        } else if (viewType == TYPE_DYNAMICS_OTHER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamics_other, parent, false);
            return new DynamicsOtherViewHolder(view);
        } else if (viewType == TYPE_DYNAMICS_VOTE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamics_vote, parent, false);
            return new DynamicsVoteViewHolder(view);
        } else if (viewType == TYPE_DYNAMICS_HANZI) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamics_zi, parent, false);
            return new DynamicsHanZiViewHolder(view);
        }

        // An unknown view type yields null. getItemViewType only returns the five codes handled
        // above, so this branch is reached only when some other value is passed in.
        return null;
    }

    @Override
    public Class<? extends EfficientViewHolder> getViewHolderClass( int viewType ) {
        // Must list the same code-to-holder pairs as onCreateViewHolder; an unmatched code returns
        // null.
        switch (viewType) {
            case TYPE_DYNAMICS_ANSWER:
                return DynamicsAnswerViewHolder.class;
            case TYPE_DYNAMICS_PIC:
                return DynamicsPicViewHolder.class;
            case TYPE_DYNAMICS_OTHER:
                return DynamicsOtherViewHolder.class;
            case TYPE_DYNAMICS_VOTE:
                return DynamicsVoteViewHolder.class;
            case TYPE_DYNAMICS_HANZI:
                return DynamicsHanZiViewHolder.class;
        }
        return null;
    }

    @Override
    public int getLayoutResId( int viewType ) {
        // Pairs each code with the same layout that onCreateViewHolder inflates. Unmatched codes
        // return 0, which is not a valid resource id.
        switch (viewType) {
            case TYPE_DYNAMICS_ANSWER:
                return R.layout.item_dynamics_answer;
            case TYPE_DYNAMICS_PIC:
                return R.layout.item_dynamics_pic;
            case TYPE_DYNAMICS_OTHER:
                return R.layout.item_dynamics_other;
            case TYPE_DYNAMICS_VOTE:
                return R.layout.item_dynamics_vote;
            case TYPE_DYNAMICS_HANZI:
                return R.layout.item_dynamics_zi;
        }
        return 0;
    }


    /**
     * The list goes straight to the base adapter, which serves the get(position) calls used by
     * getItemViewType.
     */
    public DynamicsAdapter( List<Dynamic> objects ) {
        super(objects);
    }

    public class DynamicsAnswerViewHolder extends EfficientViewHolder<Dynamic> {
        private ImageView ivDynamicsIcon;
        private LinearLayout ivDynamicsBackground;
        private TextView tvDynamicsTime;
        private TextView tvDynamicsType;
        private TextView tvAnswerState;
        private Button btnAnswer;
        private LinearLayout llAnswerSuccess;
        private ImageView ivAnswerUser;// 抢答成功者头像


        public DynamicsAnswerViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void updateView( final Context context, final Dynamic dynamic ) {

            // Views are fetched on every bind rather than in the constructor. The fields hold them
            // for this call and for the click lambda below.
            ivDynamicsIcon = findViewByIdEfficient(R.id.icon_answer_state);
            ivDynamicsBackground = findViewByIdEfficient(R.id.rl_dynamics_background);
            tvDynamicsTime = findViewByIdEfficient(R.id.tv_dynamics_time);
            tvDynamicsType = findViewByIdEfficient(R.id.tv_dynamics_type);
            btnAnswer = findViewByIdEfficient(R.id.btn_answer);
            llAnswerSuccess = findViewByIdEfficient(R.id.ll_answer_success);
            tvAnswerState = findViewByIdEfficient(R.id.tv_answer_state);
            ivAnswerUser = findViewByIdEfficient(R.id.iv_answer_user);

            // The timestamp goes through Long.valueOf before friendlyTime formats it, so it has to
            // be readable as a whole number.
            tvDynamicsTime.setText(DatetimeUtils.friendlyTime(Long.valueOf(dynamic.timestamp)));
            // Each case sets the views it relies on, because rows are recycled and may still show
            // a previous Dynamic's state. A type other than 11, 12 or 13 hits the default, and
            // only the time changes.
            switch (dynamic.type) {
                case "11":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_answer_start);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_answer_start);
                    btnAnswer.setVisibility(View.VISIBLE);
                    llAnswerSuccess.setVisibility(View.GONE);
                    tvAnswerState.setText("抢答进行中");
                    tvDynamicsType.setText("抢答");
                    // The lambda captures this bind's dynamic, so the id it sends belongs to the
                    // row as bound now. After the first tap reaches a listener, the button's click
                    // handler is cleared, and later taps do nothing until the row is bound again.
                    // If btnListener is null, the tap is ignored and the handler stays in place.
                    btnAnswer.setOnClickListener(v -> {  //此处应当是点击回调
                        if (btnListener != null) {
                            btnListener.onAnswerBtnClick(dynamic.id);
                            btnAnswer.setOnClickListener(null);
                        }
                    });
                    break;
                case "12":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_answer_end);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_answer_over);
                    btnAnswer.setVisibility(View.GONE);
                    ivAnswerUser.setVisibility(View.VISIBLE);
                    llAnswerSuccess.setVisibility(View.VISIBLE);
                    findViewByIdEfficient(R.id.tv_answer_taking).setVisibility(View.VISIBLE);
                    // Compares the winner's student id with the logged-in user's id to choose
                    // between the personal congratulation and the named-winner text.
                    // dynamic.answer and its studentId must be non-null here, because equals is
                    // called on studentId.
                    if (dynamic.answer.studentId.equals(XLLoginHelper.getInstance().getLoginInfo().getUser().getUserid())) {
                        setText(R.id.tv_answer_user, "恭喜你，抢答成功！");
                    } else {
                        setText(R.id.tv_answer_user, dynamic.answer.studentName + "，已抢答成功！");
                    }
                    // The time used, answer.taking, is passed to formatSecondsForClock and
                    // prefixed with a fixed label.
                    setText(R.id.tv_answer_taking, "用时：" + DatetimeUtils.formatSecondsForClock(dynamic.answer.taking));
                    // Circular avatar option of the shared provider.
                    ImageManager.bindImage(ivAnswerUser, dynamic.answer.studentIcon,
                            ImageManager.getCommonProvider().getCircleAvatarOption());
                    tvAnswerState.setText("抢答已结束");
                    tvDynamicsType.setText("抢答");
                    break;
                case "13":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_answer_end);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_answer_over);
                    btnAnswer.setVisibility(View.GONE);
                    // Unlike type 12, this case hides both the avatar and the time-used line. A
                    // row recycled from a type 12 item therefore shows only the no-winner message.
                    ivAnswerUser.setVisibility(View.GONE);
                    llAnswerSuccess.setVisibility(View.VISIBLE);
                    setText(R.id.tv_answer_user, "抢答结束，无人抢答成功");
                    findViewByIdEfficient(R.id.tv_answer_taking).setVisibility(View.GONE);
                    tvAnswerState.setText("抢答已结束");
                    tvDynamicsType.setText("抢答");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 抢答与投票按钮回调
     */
    public interface BtnListener {
        /**
         * Called with the answer Dynamic's id on the first tap of the start-state button.
         */
        void onAnswerBtnClick( String id );

        /**
         * Called with the vote Dynamic's id, the option held in the vote view's tempOption at
         * commit time, and the view passed to DynamicsVoteView's commit callback.
         */
        void onVoteBtnClick( String id, String optionId, View view );
    }

    /**
     * Row for media items. Types 1, 3, 4 and 6 load a thumbnail into ivDynamicsImage and set a
     * label; other types leave the image and label as they were.
     */
    public class DynamicsPicViewHolder extends EfficientViewHolder<Dynamic> {
        private ImageView ivDynamicsImage;
        private TextView tvDynamicsTitle;
        private TextView tvDynamicsTime;
        private TextView tvDynamicsType;

        public DynamicsPicViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void updateView( final Context context, Dynamic dynamic ) {
            ivDynamicsImage = findViewByIdEfficient(R.id.iv_dynamics_image);
            tvDynamicsTime = findViewByIdEfficient(R.id.tv_dynamics_time);
            tvDynamicsTitle = findViewByIdEfficient(R.id.tv_dynamics_title);
            tvDynamicsType = findViewByIdEfficient(R.id.tv_dynamics_type);

            // Title and time are set before the switch, so they update for every type, including
            // types the switch ignores.
            tvDynamicsTitle.setText(dynamic.name);
            tvDynamicsTime.setText(DatetimeUtils.friendlyTime(Long.valueOf(dynamic.timestamp)));
            // A new listener is created on each bind, and only the picture and video loads below
            // use it.
            RequestListener listener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource ) {
                    // A load failure shows the exception's message in a toast, with 10000 passed
                    // as the duration argument. Both callbacks return false, so the image loader
                    // carries on with its normal handling of the result.
                    if (e != null) {
                        ToastUtil.toastShow(context, e.getMessage(), 10000);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource ) {
                    return false;
                }
            };

            switch (dynamic.type) {
                case "1":
                    // Pictures load from smallUrl, using the same ImageOption built from bg_no_pic
                    // as every case here.
                    ImageManager.bindImage(ivDynamicsImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic, 10), listener);
                    tvDynamicsType.setText("图片");
                    break;
                case "3":
                    // Video thumbnails do not come from smallUrl. The address is built by
                    // inserting the Dynamic's id into a fixed thumbnail path; for example, id 42
                    // gives a file name of 96x96_42.jpg.
                    ImageManager.bindImage(ivDynamicsImage, "https://dl.media-cdn.example/mediaimages/0/96x96_" + dynamic.id + ".jpg", new ImageOption(R.mipmap.bg_no_pic, 10), listener);
                    tvDynamicsType.setText("视频");
                    break;
                case "4":
                    // Textbook and PPT thumbnails load without the failure listener, so their
                    // errors raise no toast.
                    ImageManager.bindImage(ivDynamicsImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic, 10));
                    tvDynamicsType.setText("电子课本");
                    break;
                // Type 6 is also handled by DynamicsOtherViewHolder. Which row renders it depends
                // on whether isPicOrVideo holds for that Dynamic.
                case "6":
                    ImageManager.bindImage(ivDynamicsImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic, 10));
                    tvDynamicsType.setText("PPT");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 其他动态
     */
    public class DynamicsOtherViewHolder extends EfficientViewHolder<Dynamic> {
        private ImageView ivDynamicsIcon;
        private ImageView ivStateIcon;
        private LinearLayout ivDynamicsBackground;
        private TextView tvDynamicsTime;
        private TextView tvDynamicsTitle;
        private TextView tvDynamicsType;

        public DynamicsOtherViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void updateView( final Context context, Dynamic dynamic ) {
            ivDynamicsIcon = findViewByIdEfficient(R.id.icon_answer_state);
            ivDynamicsBackground = findViewByIdEfficient(R.id.rl_dynamics_background);
            tvDynamicsTime = findViewByIdEfficient(R.id.tv_dynamics_time);
            tvDynamicsTitle = findViewByIdEfficient(R.id.tv_dynamics_title);
            tvDynamicsType = findViewByIdEfficient(R.id.tv_dynamics_type);
            ivStateIcon = findViewByIdEfficient(R.id.icon_state);
            // ivStateIcon is hidden at the start of every bind and shown again only by types 41
            // and 1008. This keeps a recycled row from carrying a stale status badge.
            ivStateIcon.setVisibility(View.GONE);

            // The timestamp goes through the same Long.valueOf conversion as the other rows,
            // before any type-specific styling.
            tvDynamicsTime.setText(DatetimeUtils.friendlyTime(Long.valueOf(dynamic.timestamp)));
            switch (dynamic.type) {
                case "2":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_audio);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_dynamics_audio);
                    tvDynamicsType.setText("音频");
                    tvDynamicsTitle.setText(dynamic.name);
                    break;
                case "5":
                // Types 5 through 10 fall through to a single document style.
                case "6":
                case "7":
                case "8":
                case "9":
                case "10":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_doc);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_doc);
                    tvDynamicsType.setText("文档");
                    tvDynamicsTitle.setText(dynamic.name);
                    break;
                case "40":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_aim);
                    ivDynamicsIcon.setImageResource(R.mipmap.ic_dynamic_aim);
                    tvDynamicsType.setText("课堂事件");
                    // For classroom-goal events, the title is a fixed heading with smallUrl on a
                    // second, smaller line, so smallUrl carries text here rather than an image
                    // address. Because the string goes through Html.fromHtml, any markup inside
                    // smallUrl is rendered rather than shown literally.
                    tvDynamicsTitle.setText(Html.fromHtml(String.format("%s<br/><font><small>%s</small></font>", "课堂小目标", dynamic.smallUrl)));
                    break;
                case "41":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_aim);
                    ivStateIcon.setVisibility(View.VISIBLE);
                    // Type 41 matches type 40 except for the visible end-state badge.
                    ivStateIcon.setImageResource(R.mipmap.ic_dynamic_aim_end);
                    ivDynamicsIcon.setImageResource(R.mipmap.ic_dynamic_aim);
                    tvDynamicsType.setText("课堂事件");
                    tvDynamicsTitle.setText(Html.fromHtml(String.format("%s<br/><font><small>%s</small></font>", "课堂小目标", dynamic.smallUrl)));
                    break;
                case "1001":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_start_class);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_start_class);
                    tvDynamicsType.setText("课堂事件");
                    tvDynamicsTitle.setText(dynamic.name);
                    break;
                case "1002":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_feed_back);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_feedback);
                    tvDynamicsType.setText("随堂反馈");
                    tvDynamicsTitle.setText("随堂反馈");
                    break;
                case "1003":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_feed_back);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_feedback_finish);
                    tvDynamicsType.setText("随堂反馈");
                    tvDynamicsTitle.setText("随堂反馈");
                    break;
                case "1004":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_class_work);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_class_work);
                    tvDynamicsType.setText("课堂作业");
                    tvDynamicsTitle.setText("课堂作业");
                    break;
                case "1006":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_feed_back);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_feedback);
                    tvDynamicsType.setText("随堂反馈");
                    // The Dynamic's name and a fixed feedback label are joined with a line break.
                    // For example, a name of Unit 3 renders as Unit 3 on one line with the label
                    // below it. Markup in the name is also interpreted by Html.fromHtml.
                    tvDynamicsTitle.setText(Html.fromHtml(String.format("%s<br/>%s", dynamic.name, "随堂反馈")));
                    break;
                case "1008":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_dynamics_feed_back);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_feedback_finish);
                    tvDynamicsType.setText("随堂反馈");
                    // Type 1008 shows the finished-feedback badge, which the reset at the top of
                    // the bind hides for every other type.
                    ivStateIcon.setVisibility(View.VISIBLE);
                    ivStateIcon.setImageResource(R.mipmap.ic_dynamic_feedback_finish);
                    tvDynamicsTitle.setText(Html.fromHtml(String.format("%s<br/>%s", dynamic.name, "随堂反馈")));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 投票动态
     */
    public class DynamicsVoteViewHolder extends EfficientViewHolder<Dynamic> {

        private ImageView ivDynamicsIcon;
        private LinearLayout ivDynamicsBackground;
        private TextView tvDynamicsTime;
        private TextView tvDynamicsType;
        private TextView tvVoteState;
        private DynamicsVoteView voteView;

        public DynamicsVoteViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void updateView( Context context, Dynamic dynamic ) {
            ivDynamicsIcon = findViewByIdEfficient(R.id.icon_answer_state);
            ivDynamicsBackground = findViewByIdEfficient(R.id.rl_dynamics_background);
            tvDynamicsTime = findViewByIdEfficient(R.id.tv_dynamics_time);
            tvDynamicsType = findViewByIdEfficient(R.id.tv_dynamics_type);
            tvVoteState = findViewByIdEfficient(R.id.tv_vote_state);
            voteView = findViewByIdEfficient(R.id.vote_view);

            // Time and the vote label are set before the switch, so every vote row gets them
            // whatever its type.
            tvDynamicsTime.setText(DatetimeUtils.friendlyTime(Long.valueOf(dynamic.timestamp)));
            tvDynamicsType.setText("投票");
            // The vote view is initialised with the vote and the type before the switch, so it is
            // set up even for types the switch ignores. dynamic.vote must be non-null, because
            // voteType is read from it in cases 31 to 33.
            voteView.initView(dynamic.vote, dynamic.type);
            switch (dynamic.type) {
                case "31":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_vote_start);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_vote_start);
                    // The status line depends on the question kind. A voteType outside the three
                    // M_Vote constants leaves the previous text in place.
                    switch (dynamic.vote.voteType) {
                        case M_Vote.QUESTION_TYPE_UNDERSTAND:
                            tvVoteState.setText(dynamic.name + "已开启是否听懂了投票");
                            break;
                        case M_Vote.QUESTION_TYPE_JUDGE:
                            tvVoteState.setText(dynamic.name + "已开启是否正确投票");
                            break;
                        case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                            tvVoteState.setText(dynamic.name + "已开启投票");
                            break;
                        default:
                            break;
                    }

                    // Only type 31 registers a commit handler, and onSelect does nothing. onCommit
                    // reads voteView.mVote.tempOption when the user commits, so the forwarded
                    // option is whatever is selected at that moment rather than at bind time.
                    voteView.setItemClick( new DynamicsVoteView.SelectionChooseListener() {
                        @Override
                        public void onSelect() {
                        }

                        @Override
                        public void onCommit( View v ) {
                            if (btnListener != null) {
                                btnListener.onVoteBtnClick(dynamic.id, voteView.mVote.tempOption, v);
                            }

                        }
                    });
                    break;
                // Type 32 uses the same start background, icon and texts as type 31, but registers
                // no commit handler here.
                case "32":
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_vote_start);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_vote_start);
                    switch (dynamic.vote.voteType) {
                        case M_Vote.QUESTION_TYPE_UNDERSTAND:
                            tvVoteState.setText(dynamic.name + "已开启是否听懂了投票");
                            break;
                        case M_Vote.QUESTION_TYPE_JUDGE:
                            tvVoteState.setText(dynamic.name + "已开启是否正确投票");
                            break;
                        case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                            tvVoteState.setText(dynamic.name + "已开启投票");
                            break;
                        default:
                            break;
                    }
                    break;
                case "33":
                    // Ended votes switch to the end background and icon, and their closing message
                    // omits the name.
                    ivDynamicsBackground.setBackgroundResource(R.drawable.bg_vote_end);
                    ivDynamicsIcon.setImageResource(R.mipmap.icon_vote_end);
                    switch (dynamic.vote.voteType) {
                        case M_Vote.QUESTION_TYPE_UNDERSTAND:
                            tvVoteState.setText("是否听懂了投票已结束");
                            break;
                        case M_Vote.QUESTION_TYPE_JUDGE:
                            tvVoteState.setText("是否正确投票已结束 ");
                            break;
                        case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                            tvVoteState.setText("投票已结束");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Row for a character-tracing event; its thumbnail and title come from dynamic.hanZi.
     */
    public class DynamicsHanZiViewHolder extends EfficientViewHolder<Dynamic> {
        private TextView tvDynamicsTime;
        private TextView tvDynamicsTitle;
        private TextView tvDynamicsType;
        private ImageView tvHanZi;

        public DynamicsHanZiViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void updateView( Context context, Dynamic dynamic ) {
            tvDynamicsTime = findViewByIdEfficient(R.id.tv_dynamics_time);
            tvDynamicsType = findViewByIdEfficient(R.id.tv_dynamics_type);
            tvHanZi = findViewByIdEfficient(R.id.iv_han_zi);
            tvDynamicsTitle = findViewByIdEfficient(R.id.tv_dynamics_title);


            tvDynamicsType.setText("课堂事件");
            tvDynamicsTime.setText(DatetimeUtils.friendlyTime(Long.valueOf(dynamic.timestamp)));
            // The thumbnail file name is the decimal value of the first char of zi, because charAt
            // returns a char that Integer.toString widens to an int; for example, U+4E00 gives
            // 19968.png. An empty zi makes charAt(0) throw StringIndexOutOfBoundsException. For a
            // longer zi, only the first UTF-16 unit is used.
            ImageManager.bindImage(tvHanZi,
                    "https://openres.media-cdn.example/dictionary/chn/character/thumbnails/" + Integer.toString(dynamic.hanZi.zi.charAt(0), 10) + ".png",
                    ImageManager.getCommonProvider().getDefaultOption());
            // The done flag selects between the initial tracing prompt and the completed,
            // practise-again text.
            if (!dynamic.hanZi.done) {
                tvDynamicsTitle.setText("描红");
            } else {
                tvDynamicsTitle.setText("描红已完成，可再次练习");
            }

        }
    }
}
