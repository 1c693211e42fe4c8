/*
 * List adapter for tag-word questions with three display modes set by isSpeak and isMenu. Speak
 * mode shows the English word and score image; menu mode shows the last tested answer from the
 * XLEnSentContext singleton, or a numbered practice label; otherwise it shows the question's own
 * answer and listening result. Menu mode therefore needs XLEnSentContext.init to have created the
 * instance. The audio button forwards its holder to QuestionViewListener.
 */
package net.fenrezo.ensentol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.model.M_TagWord;

public class XLEnSentQuestionsAdapter extends BaseAdapter<M_TagWord> {

    private boolean isSpeak = false;
    private boolean isMenu = false;
    private QuestionViewListener listener;

    public XLEnSentQuestionsAdapter(Context context) {
        super(context);
    }

    public void setSpeak(boolean speak) {
        isSpeak = speak;
    }

    public void setMenu(boolean menu) {
        isMenu = menu;
    }

    public void setListener(QuestionViewListener listener) {
        this.listener = listener;
    }

    public interface QuestionViewListener{
        void OnAudioPlay(QuestionViewHolder holder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // With a null parent the inflated root's layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.en_sent_item_question_for_menu, null);

        QuestionViewHolder holder = new QuestionViewHolder();
        holder.audio = findViewById(view, R.id.audio);
        holder.chinese = findViewById(view, R.id.chinese);
        holder.english = findViewById(view, R.id.english);
        holder.item = findViewById(view,R.id.item);
        holder.result = findViewById(view,R.id.result);
        holder.setListener();

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View v, int pos, M_TagWord question) {
        QuestionViewHolder holder = (QuestionViewHolder) v.getTag();

        holder.chinese.setText(question.getChWord());
        // isSpeak wins over isMenu when both are set.
        holder.english.setText(isSpeak ? question.getEnWord() : isMenu ? getLastAnswer(question,pos) : question.getAnswer());
        // In menu mode the Chinese text stays hidden until the word appears in the tested list;
        // the other modes always show it.
        holder.chinese.setVisibility(isSpeak || !isMenu ? View.VISIBLE : XLEnSentContext.getInstance().getLastTested(question)==null?View.GONE:View.VISIBLE);

        holder.tagWord = question;

        // An image of 0 means none; INVISIBLE keeps the space so rows line up.
        int image = isSpeak ? question.getScoreImage() : question.getListenResultImage();

        if (image == 0) holder.result.setVisibility(View.INVISIBLE);
        else {
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setImageResource(image);
        }
    }

    /**
     * Untested words get 练习 plus a one-based Chinese numeral: position 0 gives 练习一 and position 9
     * gives 练习一十.
     */
    public static String getLastAnswer(M_TagWord tagWord,int position){
        M_TagWord answerTagWrod = XLEnSentContext.getInstance().getLastTested(tagWord);
        return answerTagWrod==null?"练习"+getCNDigit(position+1):answerTagWrod.getAnswer();
    }

    /**
     * Maps each digit, then inserts unit characters from the right. 12 becomes 一二, then 一十二. Zero
     * digits get no unit, runs of zeros collapse and trailing zeros are dropped, so 10 gives 一十.
     * More than nine digits overruns the unit table.
     */
    private static String getCNDigit(long d) {
        String cnunit[] = {"", "十", "百", "千", "万", "十", "百", "千", "亿"};
        String cnnum[] = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String strN = String.valueOf(d);
        StringBuffer cnStr = new StringBuffer();
        for (int i = 0; i < strN.length(); i++) {
            // Each digit becomes exactly one character, so digit positions and character positions
            // match before units are inserted.
            cnStr.append(cnnum[Integer.parseInt(String.valueOf(strN.charAt(i)))] + "");
        }
        int len = String.valueOf(cnStr).length();
        for (int i = len, j = 0; i > 0; i--, j++) {
            // Inserting from right to left only shifts characters already handled, so index i
            // still points just past digit i. For 12 the empty unit goes after 二 and 十 after 一.
            if (strN.charAt(i - 1) != '0') cnStr = cnStr.insert(i, cnunit[j]);
        }
        // For 100, 一零零 gets 百 after 一 to give 一百零零, then 一百零, then 一百.
        return cnStr.toString().replaceAll("零+", "零").replaceAll("零$", "");
    }

    public class QuestionViewHolder implements View.OnClickListener{
        TextView chinese;
        TextView english;
        ImageButton audio;
        View item;
        ImageView result;
        M_TagWord tagWord;

        QuestionViewHolder() {
        }

        void setListener(){
            audio.setOnClickListener(this);
        }

        public M_TagWord getTagWord() {
            return tagWord;
        }

        @Override
        public void onClick(View view) {
            // Only the audio button is wired to this holder, and nothing happens without a
            // listener.
            if (listener != null && view == audio){
                listener.OnAudioPlay(this);
            }
        }
    }
}
