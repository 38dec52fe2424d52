package blackboard.platform.filesystem;

import java.io.File;

/**
 * Turns files of a course's file area into locations relative to that area, as the content
 * system's private course folders use them.
 */
public class LocationUtil
{
  /**
   * Gives the part of the file's path after the course's folder (the folder named by the course
   * id), with forward slashes. For example, course id "c1" and file
   * C:\data\courses\c1\gb\a5\x.txt give "/gb/a5/x.txt". A file outside any folder of that name
   * gives its whole path.
   *
   * @param courseId the course id (the textual id the course's folder is named by)
   * @param file a file in the course's file area
   * @return the location of the file relative to the course's folder
   */
  public static String getRelativeLink(String courseId, File file)
  {
    String path = file.getAbsolutePath().replace('\\', '/');
    String courseDir = "/" + courseId + "/";
    int pos = path.lastIndexOf(courseDir);
    if (pos < 0)
    {
      return path;
    }
    return path.substring(pos + courseDir.length() - 1);
  }
}
