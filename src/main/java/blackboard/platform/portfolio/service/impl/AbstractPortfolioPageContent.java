/*
 * Base for portfolio page content that loads its attachments on demand by the content's own id,
 * using an attachment mapping that each subclass supplies through getAreaAttachmentMap.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.portfolio.PortfolioPageContent;

import java.util.List;

public abstract class AbstractPortfolioPageContent
    implements PortfolioPageContent
{

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContent#getAttachments()
   */
  public List<Attachment> getAttachments()
  {
    // Content with a null id or the UNSET_ID constant has no stored attachments, so null is
    // returned rather than an empty list.
    if (getId() != null && getId() != Id.UNSET_ID)
    {
      try
      {
        AttachmentDbLoader attachmentLoader = AttachmentDbLoader.Default.getInstance();
        return attachmentLoader.loadByEntityId(getId(), getAreaAttachmentMap());
      }
      catch (PersistenceException e)
      {
        // The checked persistence failure is rethrown unchecked, with the id's external string in
        // the message.
        throw new RuntimeException("could not attachment for " + getId().getExternalString(), e);
      }
    }
    return null;
  }

  protected abstract DbObjectMap getAreaAttachmentMap();

}
