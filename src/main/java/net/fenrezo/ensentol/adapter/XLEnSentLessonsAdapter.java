/*
 * Expandable list of units as groups, each unit's locate tags as its lessons. Selection is held
 * outside the rows: locateTag marks the chosen lesson, and binding a child highlights the row
 * whose tag matches it and records that row in selected_view. setSelected_view moves the highlight
 * between rows directly through their holders. Each lesson row carries a progress bar that shows
 * download status for the current student and forwards clicks, with its holder, to
 * LessonViewListener.
 */
package net.fenrezo.ensentol.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.model.M_LocateTag;
import net.fenrezo.ensentol.model.M_UnitInfo;

public class XLEnSentLessonsAdapter extends BaseExpandableListAdapter<M_UnitInfo, M_LocateTag> {

    /**
     * Selection state set by callers; bindChildView compares each lesson against locateTag.
     */
    private M_UnitInfo unitInfo;
    private M_LocateTag locateTag;
    private String studentId;
    private LessonViewListener listener;

    private View selected_view;

    public XLEnSentLessonsAdapter(Context context) {
        super(context);
    }

    public interface LessonViewListener {
        void onDownloadClick(LessonViewHolder holder);
    }

    public void setListener(LessonViewListener listener) {
        this.listener = listener;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setLocateTag(M_LocateTag locateTag) {
        this.locateTag = locateTag;
    }

    public void setUnitInfo(M_UnitInfo unitInfo) {
        this.unitInfo = unitInfo;
    }

    public M_LocateTag getLocateTag() {
        return locateTag;
    }

    public M_UnitInfo getUnitInfo() {
        return unitInfo;
    }

    /**
     * Both views must carry the LessonViewHolder tag set in newChildView, or the cast throws; the
     * old row is cleared before the new one is marked.
     */
    public void setSelected_view(View selected_view) {
        if (this.selected_view != null) {
            ((LessonViewHolder) this.selected_view.getTag()).textView.setSelected(false);
        }
        this.selected_view = selected_view;
        if (selected_view != null) {
            ((LessonViewHolder) this.selected_view.getTag()).textView.setSelected(true);
        }
    }

    public View getSelected_view() {
        return selected_view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        M_UnitInfo group = getGroup(groupPosition);
        // A null unit or a null tag list gives 0 children.
        return group == null || group.getLocateTags() == null ? 0 : group.getLocateTags().size();
    }

    @Override
    public M_LocateTag getChild(int groupPosition, int childPosition) {
        M_UnitInfo group = getGroup(groupPosition);
        // A child index past the end gives null rather than throwing.
        return group == null || group.getLocateTags() == null || childPosition >= group.getLocateTags().size() ? null : group.getLocateTags().get(childPosition);
    }

    @Override
    protected View newGroupView(Context context, int groupPosition, ViewGroup parent) {
        // With a null parent the inflated root's layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.en_sent_item_unit, null);


        UnitViewHolder holder = new UnitViewHolder();
        holder.textView = findViewById(view, R.id.unit_name);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindGroupView(View convertView, int groupPosition, M_UnitInfo unitInfo) {
        UnitViewHolder holder = (UnitViewHolder) convertView.getTag();
        if (unitInfo != null) {
            holder.textView.setText(unitInfo.getUnitName());
        }
    }

    @Override
    protected View newChildView(Context context, int groupPosition, int childPosition, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.en_sent_item_lesson, null);

        LessonViewHolder holder = new LessonViewHolder();
        holder.textView = findViewById(view, R.id.lesson_name);
        holder.imageView = findViewById(view,R.id.lesson_status);
        holder.setListener();

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindChildView(View convertView, int groupPosition, int childPosition, M_LocateTag locateTag) {
        LessonViewHolder holder = (LessonViewHolder) convertView.getTag();
        M_UnitInfo unitInfo = getGroup(groupPosition);
        // Nothing is bound when the tag or the unit is missing.
        if (locateTag == null || unitInfo == null) return;

        holder.textView.setText(locateTag.getTagName());
        // Identity is checked first, then equals, so an equal copy of the chosen tag is
        // highlighted too.
        boolean selected = locateTag == this.locateTag || locateTag.equals(this.locateTag);
        holder.textView.setSelected(selected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation and translation are pixel values and only applied on Lollipop and above.
            convertView.setElevation(selected ? 16 : 0);
            convertView.setTranslationY(selected ? 4 : 0);
        }

        // Replaced only when this row is selected; binding other rows leaves the recorded view as
        // it was.
        selected_view = selected ? convertView: selected_view;
        holder.locateTag = locateTag;
        holder.unitInfo = unitInfo;
        // Status is derived per student and unit, and setStatus also writes it back into the tag.
        holder.setStatus(locateTag.getStatus(studentId,unitInfo.getUnitId()));


    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class LessonViewHolder implements View.OnClickListener {
        TextView textView;
        ProgressBar imageView;
        M_LocateTag locateTag;
        M_UnitInfo unitInfo;

        LessonViewHolder() {
        }

        void setListener(){
            imageView.setOnClickListener(this);
        }

        public M_LocateTag getLocateTag() {
            return locateTag;
        }

        public M_UnitInfo getUnitInfo() {
            return unitInfo;
        }

        // status 1: downloaded, 2: downloading
        public void setStatus(Long status){
            // Status must be non-null since both comparisons unbox it; 1 hides the bar, 2 shows it
            // selected, any other value shows it unselected.
            imageView.setVisibility(status == 1L ? View.GONE : View.VISIBLE);
            imageView.setSelected(status == 2L);
            if (locateTag != null) locateTag.setStatus(status);
        }

        public String getRequest(String studentId){
            if(locateTag==null||unitInfo==null)return "";
            // Joins student, unit id and tag name with bars: student "42", unit 7 and tag
            // "Greetings" give "42|7|Greetings"; without a tag or unit the result is empty.
            return String.format("%s|%s|%s",studentId,unitInfo.getUnitId(),locateTag.getTagName());
        }

        public void setPreview(boolean isReview,boolean isSelect){
            // Review hides the bar; otherwise it is shown without the downloading mark, and the
            // lesson title follows isSelect.
            imageView.setVisibility(isReview?View.GONE:View.VISIBLE);
            imageView.setSelected(false);
            textView.setSelected(isSelect);
        }

        @Override
        public void onClick(View view) {
            // Only clicks from the progress bar reach the listener, and only when one is set.
            if (listener != null && view == imageView){
                listener.onDownloadClick(this);
            }
        }
    }

    class UnitViewHolder {
        TextView textView;
    }
}
