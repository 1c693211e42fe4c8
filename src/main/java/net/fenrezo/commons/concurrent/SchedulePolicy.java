package net.fenrezo.commons.concurrent;

//任务调度策略
public enum SchedulePolicy {
    LastInFirstRun,    //新加入的任务先运行
    FirstInFistRun    //新加入的任务最后运行
}
