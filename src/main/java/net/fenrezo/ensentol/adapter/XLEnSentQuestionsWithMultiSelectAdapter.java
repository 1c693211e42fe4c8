/*
 * Shows M_TagWord rows in a list where any number of rows can be picked, keeping the picked words
 * in a separate list rather than on the words themselves. newView inflates a row once and stores a
 * QuestionViewHolder in its tag. bindView later reads that holder back, fills the texts, paints
 * the selected look from the list and picks a result icon by the isSpeak mode. The selection
 * methods only edit the list and redraw nothing, so a row shows a change on its next bindView or
 * through a direct setSelected call on its holder. Taps on the audio button go out through the
 * QuestionViewListener.
 */
package net.fenrezo.ensentol.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.model.M_TagWord;

public class XLEnSentQuestionsWithMultiSelectAdapter extends BaseAdapter<M_TagWord> {
    /**
     * Used by selectWithFilter: a word joins the selection only when needSelect returns true.
     */
    public interface QuestionSelectFilter {
        boolean needSelect(M_TagWord tagWord);
    }

    public interface QuestionViewListener {
        void OnAudioPlay(QuestionViewHolder viewHolder);
    }

    /**
     * Row holder. tagWord is rewritten on every bind, so on a recycled row getTagWord gives the
     * word now shown, not the one the row was first made for.
     */
    public class QuestionViewHolder implements View.OnClickListener {
        M_TagWord tagWord;

        View item;

        ImageButton audio;
        CheckBox checkbox;
        TextView english;
        TextView chinese;
        ImageView result;

        QuestionViewHolder() {
        }

        public M_TagWord getTagWord() {
            return tagWord;
        }

        void setListener() {
            audio.setOnClickListener(this);
        }

        /**
         * The listener field is read at click time, so a listener set after the rows exist still
         * gets the taps; with none set, a tap does nothing.
         */
        @Override
        public void onClick(View v) {
            if (listener != null && v == audio) {
                listener.OnAudioPlay(this);
            }
        }

        /**
         * Selected rows rise to elevation 16 and shift 4 pixels down, and unselected rows sit at 4
         * and 2. Elevation exists only from Lollipop on, so older devices get just the shift.
         */
        public void setSelected(boolean selected) {
            item.setSelected(selected);
            checkbox.setChecked(selected);
            if (selected) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    item.setElevation(16);
                }
                item.setTranslationY(4);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    item.setElevation(4);
                }
                item.setTranslationY(2);
            }
        }

        public void setPreview(boolean isPreview) {
            setSelected(isPreview);
        }
    }

    /**
     * True makes bindView show the speaking letter icon; false makes it show the listening right
     * or wrong icon.
     */
    private boolean isSpeak = true;

    public void setSpeak(boolean isSpeak) {
        this.isSpeak = isSpeak;
    }

    private QuestionViewListener listener;

    public void setListener(QuestionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Membership uses M_TagWord equality, which that class leaves as object identity, so only the
     * same instances held in mList match. getSelecteds hands out this list itself, so a caller's
     * edits change the selection.
     */
    private List<M_TagWord> selecteds = new ArrayList<>();

    public List<M_TagWord> getSelecteds() {
        return selecteds;
    }

    public void selectClear() {
        selecteds.clear();
    }

    public void selectAll() {
        selecteds.clear();
        selecteds.addAll(mList);
    }

    public void selectWithFilter(QuestionSelectFilter filter) {
        selecteds.clear();
        for (M_TagWord tagWord : mList) {
            if (filter.needSelect(tagWord)) {
                selecteds.add(tagWord);
            }
        }
    }

    /**
     * Toggles one word and returns its new state: true when it was just added, false when it was
     * just removed.
     */
    public boolean changeSelect(M_TagWord tagWord) {
        if (selecteds.contains(tagWord)) {
            selecteds.remove(tagWord);
            return false;
        } else {
            selecteds.add(tagWord);
            return true;
        }
    }

    public XLEnSentQuestionsWithMultiSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.en_sent_item_question, null);
        QuestionViewHolder holder = new QuestionViewHolder();
        holder.audio = (ImageButton) findViewById(view, R.id.audio);
        holder.checkbox = (CheckBox) findViewById(view, R.id.checkbox);
        holder.chinese = (TextView) findViewById(view, R.id.chinese);
        holder.english = (TextView) findViewById(view, R.id.english);
        holder.item = findViewById(view, R.id.item);
        holder.result = (ImageView) findViewById(view, R.id.result);
        holder.setListener();
        // bindView casts this tag back to QuestionViewHolder, so every row view it gets must come
        // from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View convertView, int position, M_TagWord data) {
        QuestionViewHolder holder = (QuestionViewHolder) convertView.getTag();
        holder.english.setText(data.getEnWord());
        holder.chinese.setText(data.getChWord());
        holder.tagWord = data;
        holder.setSelected(selecteds.contains(data));

        int image;
        if (isSpeak) {
            image = data.getScoreImage();
        } else {
            image = data.getListenResultImage();
        }

        // Zero means no icon applies, such as a word with no letter grade or no listen result.
        // INVISIBLE hides the icon but keeps its space in the row.
        if (image == 0) {
            holder.result.setVisibility(View.INVISIBLE);
        } else {
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setImageResource(image);
        }
    }
}
