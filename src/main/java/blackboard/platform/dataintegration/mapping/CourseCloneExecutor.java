package blackboard.platform.dataintegration.mapping;

/**
 * Clones are queued rather than run inline. The implementation is obtained through
 * CourseCloneFactory.
 */
public interface CourseCloneExecutor
{

  /**
   * Queues a course clone.
   * 
   * @param course ctrlNum of the course to use/copy
   * @param externalKey externalKeystring of the course we want to create
   * @param cloneConfig the flags for the clone
   */
  public void queuedClone(String course, String externalKey, CourseCloneConfig cloneConfig);

}
