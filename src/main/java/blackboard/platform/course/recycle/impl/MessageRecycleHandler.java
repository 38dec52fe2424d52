package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

public class MessageRecycleHandler extends AbstractRecycleHandler
{
  /**
   * Course messages are kept as files, one folder per user, under this directory of the course.
   */
  private static final String MESSAGING_DIR = "messaging";

  /**
   * Constructor.
   * 
   * @param course
   */
  public MessageRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      recycleDir(MESSAGING_DIR);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
