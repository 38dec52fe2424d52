package blackboard.data.discussionboard;

import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * How many messages there are in a conference, forum, thread or set of messages, and how many of
 * them the user has read. Filled from the readCount and totalCount columns of the counting
 * queries, so the table name is empty.
 */
@Table("")
public class MessageCounts
{
  @Column("readCount")
  private int _readCount;

  @Column("totalCount")
  private int _totalCount;

  public MessageCounts()
  {
  }

  public int getReadCount()
  {
    return _readCount;
  }

  public void setReadCount(int readCount)
  {
    _readCount = readCount;
  }

  public int getTotalCount()
  {
    return _totalCount;
  }

  public void setTotalCount(int totalCount)
  {
    _totalCount = totalCount;
  }

}
