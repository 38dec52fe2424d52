package blackboard.persist.metadata.service;

/**
 * One step of creating a custom attribute, which can be undone.
 */
public interface AttributeCreationHandler
{
  public void handleCreate() throws Exception;

  public void rollbackCreate() throws FatalRollbackException;
}
