package blackboard.platform.contentsystem.data;

import java.util.Calendar;

/**
 * A file or folder of the content system.
 */
public interface Resource
{
  String getLocation();

  String getFileName();

  long getFileSize();

  Calendar getModifiedDate();
}
