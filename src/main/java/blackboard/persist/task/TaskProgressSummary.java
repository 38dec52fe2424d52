/*
 * A mutable holder of per-task progress counts: completed, in progress and not started.
 * TaskProgressDbLoader.loadSummaryByCourseId returns a list of these. The setters accept any int,
 * and no total is stored, so readers must add the counts themselves.
 */
package blackboard.persist.task;

import blackboard.persist.Id;

public class TaskProgressSummary {
    private Id taskId;
    /**
     * All counts are 0 until they are set.
     */
    private int numCompleted;
    private int numInProgress;
    private int numNotStarted;


    public Id getTaskId() {
        return taskId;
    }


    public void setTaskId(Id taskId) {
        this.taskId = taskId;
    }


    public int getNumCompleted() {
        return numCompleted;
    }


    public void setNumCompleted(int numCompleted) {
        this.numCompleted = numCompleted;
    }


    public int getNumInProgress() {
        return numInProgress;
    }


    public void setNumInProgress(int numInProgress) {
        this.numInProgress = numInProgress;
    }


    public int getNumNotStarted() {
        return numNotStarted;
    }


    public void setNumNotStarted(int numNotStarted) {
        this.numNotStarted = numNotStarted;
    }


}
