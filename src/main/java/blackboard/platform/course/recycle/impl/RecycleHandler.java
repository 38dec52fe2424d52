package blackboard.platform.course.recycle.impl;

/**
 * Recycles a specific component of a course.
 * 
 */
public interface RecycleHandler
{
  /**
   * Used as the label in the recycler's start, finish and error log lines.
   */
  public String getName();
  
  public void execute();
}
