package net.fenrezo.commons.concurrent;

//线程池超负荷处理策略
public enum OverloadPolicy {
    DiscardNewTaskInQueue,    //抛弃新的任务
    DiscardOldTaskInQueue,    //抛弃队列中老的任务
    DiscardCurrentTask,        //抛弃当前任务
    CallerRuns,                //调用者运行
    ThrowException            //抛出异常
}
