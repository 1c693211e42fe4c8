/*
 * Score types that a score string maps to by ordinal. parseFromString reads a number, truncates it
 * to an int and passes it to parseFromTypeIndex, which returns the constant whose ordinal matches.
 * Any parse failure or unmatched index gives SCORE_UNKNOWN, and getScoreName returns each
 * constant's label.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import android.text.TextUtils;

/**
 * 得分类型
 */
public enum ScoreType {
    /**
     * Ordinal order is the lookup key, from SCORE_UNKNOWN at 0 to SCORE_UNDO at 8, so inserting or
     * reordering constants changes what each numeric score means.
     */
    SCORE_UNKNOWN(""),
    SCORE_A("A"),
    SCORE_B("B"),
    SCORE_C("C"),
    SCORE_D("D"),
    SCORE_RIGHT("对"),
    SCORE_WRONG("错"),
    SCORE_UNCORRECTED("未改"),
    SCORE_UNDO("未做");

    private String scoreName;

    ScoreType(String scoreName) {
        this.scoreName = scoreName;
    }

    public static ScoreType parseFromString(String score) {
        // Null or empty input skips parsing and falls through to SCORE_UNKNOWN.
        if (!TextUtils.isEmpty(score)) {
            try {
                // The cast truncates toward zero: "2.7" gives 2, which is SCORE_B, and "-0.5"
                // gives 0, which is SCORE_UNKNOWN. Non-numeric text throws and is caught below.
                int index = (int) Double.parseDouble(score);
                return parseFromTypeIndex(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SCORE_UNKNOWN;
    }

    public static ScoreType parseFromTypeIndex(int index) {
        // Linear scan over values(); an index outside 0 to 8, such as 9 or -1, matches nothing.
        for (ScoreType scoreType : values()) {
            if (scoreType.ordinal() == index) {
                return scoreType;
            }
        }
        return SCORE_UNKNOWN;
    }

    public String getScoreName() {
        return scoreName;
    }
}
