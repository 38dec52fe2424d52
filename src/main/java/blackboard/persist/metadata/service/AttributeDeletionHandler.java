package blackboard.persist.metadata.service;

/**
 * One step of removing a custom attribute.
 */
public interface AttributeDeletionHandler
{
  public void handleRemove() throws Exception;
}
