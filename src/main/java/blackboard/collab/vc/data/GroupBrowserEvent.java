/*
 * Archive event recording a group browser URL in the shared TextArg slot, so getUrl returns
 * whatever the constructor or setUrl wrote last. The full constructor fixes the type to
 * GROUP_BROWSER.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class GroupBrowserEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(GroupBrowserEvent.class);

  public GroupBrowserEvent()
  {
    // Default constructor
  }

  public GroupBrowserEvent(Id sourceUserId, Id archiveId, Date timestamp,
        String url)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.GROUP_BROWSER);
    setTextArg(url);
  }

  public String getUrl()
  {
    return super.getTextArg();
  }

  public void setUrl(String url)
  {
    super.setTextArg(url);
  }
}
