package net.fenrezo.android.handwrite.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.handwrite.draw.pen.IPen;
import net.fenrezo.android.handwrite.draw.penGroup.IPenGroup;

/**
 * 数学表达式单笔集对象
 */
public class LatexPenGroup {

    private int startIndex;

    private List<LatexPen> tracks = new ArrayList<>();

    /**
     * Converts finished pens from startIndex up to the first one still being drawn. Point indices
     * continue across strokes from 0, so strokes of 4 and 3 points get 0–3 and 4–6.
     */
    public LatexPenGroup(IPenGroup iPenGroup, int startIndex) {

        List<IPen> pens = iPenGroup.getPens();
        int count = 0;
        for (int i = startIndex; i < pens.size() && pens.get(i).isFinish(); i++) {
            IPen iPen = pens.get(i);
            tracks.add(new LatexPen(iPen, count));
            count = count + iPen.getPoints().size();
        }

        this.startIndex = startIndex;

    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * 返回下一笔
     */
    public int getNextIndex() {
        // Index of the first pen not yet converted. For example, startIndex 2 with 3 tracks gives
        // 5.
        return startIndex + tracks.size();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public List<LatexPen> getTracks() {
        return tracks;
    }

    public void setTracks(List<LatexPen> tracks) {
        this.tracks = tracks;
    }
}
