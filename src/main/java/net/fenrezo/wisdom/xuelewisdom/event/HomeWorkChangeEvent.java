/*
 * Serializable event that reports which homework changed and how, as one of four ChangeType values
 * plus a homework id. The constructor sets both, and setters can replace either one later.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

import java.io.Serializable;

/**
 * 作业变更Event
 */

public class HomeWorkChangeEvent implements Serializable {

    /**
     * The four kinds of change that an event can report.
     */
    public enum ChangeType {
        DELETE,
        TAKE,
        CORRECT,
        COMMIT,
    }

    private ChangeType mChangeType;

    /**
     * 作业id
     */
    private String mHomeWorkId;

    public HomeWorkChangeEvent(ChangeType changeType, String homeWorkId) {
        mChangeType = changeType;
        mHomeWorkId = homeWorkId;
    }

    public ChangeType getChangeType() {
        return mChangeType;
    }

    public void setChangeType(ChangeType changeType) {
        mChangeType = changeType;
    }

    public String getHomeWorkId() {
        return mHomeWorkId;
    }

    public void setHomeWorkId(String workId) {
        mHomeWorkId = workId;
    }
}
