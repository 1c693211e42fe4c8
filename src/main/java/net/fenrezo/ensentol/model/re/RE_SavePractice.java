/*
 * Response result extending RE_Result with a single M_PracticeResult, stored by reference and
 * returned unchanged through a plain setter and getter.
 */
package net.fenrezo.ensentol.model.re;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.ensentol.model.M_PracticeResult;

public class RE_SavePractice extends RE_Result {
    
    private M_PracticeResult practiceResult;
    
    public void setPracticeResult(M_PracticeResult practiceResult) {
        this.practiceResult = practiceResult;
    }

    public M_PracticeResult getPracticeResult() {
        return practiceResult;
    }
}
