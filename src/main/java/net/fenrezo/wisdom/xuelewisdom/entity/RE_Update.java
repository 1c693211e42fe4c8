/*
 * Response that holds one M_UpDetail. setUpDatail and setUpDetail both write the same field, and
 * getUpDetail reads it back.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Update extends RE_Result {

    private M_UpDetail upDetail;

    public void setUpDatail(M_UpDetail upDatail) {
        this.upDetail = upDatail;

    }

    public M_UpDetail getUpDetail() {
        return upDetail;
    }

    public void setUpDetail(M_UpDetail upDetail) {
        this.upDetail = upDetail;
    }
}
