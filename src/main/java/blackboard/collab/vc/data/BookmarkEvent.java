/*
 * Archive event marking a named bookmark. The name lives in the shared TextArg slot, so the full
 * constructor and setBookmarkName write the same attribute and the last write wins.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class BookmarkEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(BookmarkEvent.class);

  public BookmarkEvent()
  {
    // Default constructor
  }

  public BookmarkEvent(Id sourceUserId, Id archiveId, Date timestamp,
        String bookmarkName)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.BOOKMARK);
    setTextArg(bookmarkName);
  }

  public void setBookmarkName(String bookmarkName)
  {
    super.setTextArg(bookmarkName);
  }

  public String getBookmarkName()
  {
    return super.getTextArg();
  }
}
