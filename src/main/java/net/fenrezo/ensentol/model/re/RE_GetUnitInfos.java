/*
 * Response result that extends RE_Result with a grade name, a practice count and a list of
 * M_UnitInfo entries. Each field is set and read through plain accessors with no checks.
 */
package net.fenrezo.ensentol.model.re;

import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.ensentol.model.M_UnitInfo;

public class RE_GetUnitInfos extends RE_Result {

    private String gradeName;
    /**
     * Kept as text, not a number, and returned exactly as it was set.
     */
    private String practiceCount;
    private List<M_UnitInfo> unitInfos;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getPracticeCount() {
        return practiceCount;
    }

    public void setPracticeCount(String practiceCount) {
        this.practiceCount = practiceCount;
    }

    public void setUnitInfos(List<M_UnitInfo> unitInfos) {
        this.unitInfos = unitInfos;
    }

    public List<M_UnitInfo> getUnitInfos() {
        return unitInfos;
    }
}
