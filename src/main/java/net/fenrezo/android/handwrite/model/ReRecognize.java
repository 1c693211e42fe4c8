/*
 * Recognition response that adds an instance id and a list of per-format details to RE_Result.
 * getValue and getImage both read the first detail whose type is exactly "LATEX", and return ""
 * when there is no such entry or the list is empty.
 */
package net.fenrezo.android.handwrite.model;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.http.RE_Result;

public class ReRecognize extends RE_Result {

    /**
     * results : [{"image":"\\frac{2}{3}","type":"LATEX","value":"\\frac{2}{3}"},{"image":"\\dfrac{2}{3}","type":"ASCIIMATH","value":"\\dfrac{2}{3}"},{"image":"$\\frac{2}{3}$","type":"MATHML","value":"$\\frac{2}{3}$"},{"image":"2/3","type":"TEXT","value":"2/3"}]
     * instanceId : INSTANCE_ID_PLACEHOLDER
     */

    private String instanceId;
    /**
     * One detail per output format. Only the "LATEX" entry is read by this class.
     */
    private List<RecognizeDetail> results;

    public List<RecognizeDetail> getResults() {
        return results;
    }

    public void setResults(List<RecognizeDetail> results) {
        this.results = results;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getValue() {
        RecognizeDetail detail = getLatexDetail();
        // Returns "" instead of null, so callers can use the string without a check.
        return detail != null ? detail.getValue() : "";
    }

    public String getImage() {
        RecognizeDetail detail = getLatexDetail();
        return detail != null ? detail.getImage() : "";
    }

    /**
     * 找到类型为 Latex 的 中间
     */
    private RecognizeDetail getLatexDetail() {
        // The loop is skipped when CommonUtil.isEmpty reports no results.
        if (!CommonUtil.isEmpty(results)) {
            for (RecognizeDetail resultDetail : results) {
                // TextUtils.equals compares exactly and case-sensitively. The first matching entry
                // wins, and later "LATEX" entries are ignored.
                if (TextUtils.equals(resultDetail.getType(), "LATEX")) {
                    return resultDetail;
                }
            }
        }
        return null;
    }

}
