package blackboard.platform.contentsystem.data;

import blackboard.persist.FileAttachment;

/**
 * A stored file together with the attachment that refers to it.
 */
public class BbResource
{
  private final ResourceFile _resource;
  private final FileAttachment _attachment;

  public BbResource(ResourceFile resource, FileAttachment attachment)
  {
    _resource = resource;
    _attachment = attachment;
  }

  /**
   * @return the name of the stored file
   */
  public String getResourceName()
  {
    return _resource.getFileName();
  }

  /**
   * @return the name the attachment is shown under
   */
  public String getDisplayName()
  {
    return _attachment.getLinkName();
  }
}
