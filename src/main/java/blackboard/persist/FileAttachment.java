package blackboard.persist;

import blackboard.data.Identifiable;

/**
 * An attachment that exposes its name and link name.
 */
public interface FileAttachment extends Identifiable
{
  /**
   * Identity comes from Identifiable, and both names come from the implementation.
   */
  public String getName();

  public String getLinkName();
}
