/*
 * Base for expandable lists that keep their groups in a list and leave children to subclasses
 * through getChild and getChildrenCount. Group and child views follow one pattern: create a view
 * only when none is recycled, then bind the current data every time, so subclasses split their
 * work into newGroupView/newChildView and bindGroupView/bindChildView. Ids come from hashCode, so
 * equal-hash items share an id and null items get 0. The position lookups compare by identity and
 * count through the same getGroup/getChild accessors the list uses.
 */
package net.fenrezo.ensentol.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseExpandableListAdapter<G, I> extends android.widget.BaseExpandableListAdapter {


    /**
     * Stays null after the no-arg constructor; then the view factories receive null and dip2px
     * uses system resources.
     */
    private Context mContext;
    protected List<G> mGroups;

    public List<G> getGroups() {
        return mGroups;
    }

    public void setGroups(List<G> groups) {
        this.mGroups = groups;
    }

    public BaseExpandableListAdapter() {
        mGroups = new LinkedList<G>();
    }

    public BaseExpandableListAdapter(Context context) {
        mContext = context;
        mGroups = new LinkedList<G>();
    }

    /**
     * Multiplies by display density: 10 dip at density 2.0 gives 20.0 px.
     */
    public float dip2px(float dipValue) {
        Resources resources = mContext != null ? mContext.getResources() : Resources.getSystem();
        float scale = resources.getDisplayMetrics().density;
        return (dipValue * scale);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View parent, int id) {
        // The cast is unchecked, so a wrong target type only fails with a ClassCastException where
        // the result is assigned.
        return (T) parent.findViewById(id);
    }

    public void addGroupCollection(Collection<G> collection) {
        mGroups.addAll(collection);
    }

    public void addGroupCollection(G... question) {
        mGroups.addAll(Arrays.asList(question).subList(0, question.length));
    }

    public void addGroup(G temp) {
        mGroups.add(temp);
    }

    public void addGroup(G temp, int position) {
        // position must be between 0 and the group count, or the list throws
        // IndexOutOfBoundsException.
        mGroups.add(position, temp);
    }

    public void removeGroup(int position) {
        mGroups.remove(position);
    }

    public void removeAllGroups() {
        mGroups.clear();
    }

    public void clearGroups() {
        mGroups.clear();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        // Only the upper bound is checked; a position past the end gives null, a negative one
        // reaches get and throws.
        if (groupPosition < mGroups.size()) {
            return mGroups.get(groupPosition);
        }
        return null;
    }

    @Override
    public abstract I getChild(int groupPosition, int childPosition);

    @Override
    public long getGroupId(int groupPosition) {
        G group = getGroup(groupPosition);
        return group != null ? group.hashCode() : 0;
    }

    /**
     * Get the index of g in list
     * @return index of g in list, the group count if cannot find it, 0 if g is null
     */
    public int getGroupPosition(G g) {

        // Matches by identity, not equals, so an equal but different object counts as not found.
        int result = 0;
        if (g != null) {
            for (; result <getGroupCount(); result++) {
                if (g == getGroup(result)) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Looks the group up first; returns 0 when either argument is null, and the child count of
     * that group when i is not one of its children.
     */
    public int getChildPosition(G g, I i) {

        int gIndex = getGroupPosition(g);
        int result = 0;
        if (g != null && i != null) {
            for (; result<getChildrenCount(gIndex); result++) {
                if (i == getChild(gIndex, result)) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a flat position in which each group header and each child take one slot. With group
     * A holding two children and group B one, B's child gives 4 (A=1, its children 2 and 3, B=4 on
     * entry). A missing or null child gives 0.
     */
    public int getChildPosition(I child) {
        int result = 0;
        if (child != null) {
            int temp = 0;
            for (int i=0; i<getGroupCount(); i++) {
                temp ++;
                for (int j=0; j<getChildrenCount(i); j++) {
                    if (child == getChild(i, j)) {
                        return temp;
                    } else {
                        temp ++;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        I child = getChild(groupPosition, childPosition);
        // Same hashCode-based scheme as getGroupId.
        return child != null ? child.hashCode() : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when nothing is recycled; binding always runs so a reused view shows the
        // current row.
        if (null == convertView) {
            convertView = newGroupView(mContext, groupPosition, parent);
        }

        bindGroupView(convertView, groupPosition, getGroup(groupPosition));
        return convertView;
    }

    protected abstract View newGroupView(Context context, int groupPosition, ViewGroup parent);

    protected abstract void bindGroupView(View convertView, int groupPosition, G g);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Same create-then-bind order as group views.
            convertView = newChildView(mContext, groupPosition, childPosition, parent);
        }
        bindChildView(convertView, groupPosition, childPosition, getChild(groupPosition, childPosition));
        return convertView;
    }

    protected abstract View newChildView(Context context, int groupPosition, int childPosition, ViewGroup parent);

    protected abstract void bindChildView(View convertView, int groupPosition, int childPosition, I i);


}
