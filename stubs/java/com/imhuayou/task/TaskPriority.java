// Stand-in for the imhuayou task library (com.imhuayou.task): not available from Maven Central; a small working replacement that runs tasks on a thread pool by priority.
package com.imhuayou.task;

/**
 * Declared from most to least urgent: a queued task of an earlier constant runs first.
 */
public enum TaskPriority {
    UI_NORMAL,
    UI_LOW
}
