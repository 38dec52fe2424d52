/*
 * Moves four fixed glossary files from the course root to the same names in the course's recycle
 * directory; no database rows are touched.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

public class GlossaryRecycleHandler extends AbstractRecycleHandler
{
  private static final String[] GLOSSARY_FILES = new String[] { "glossary.properties", "glossary_export.xls", "glossary_r7.html", "gloss_panel.html" };
  
  /**
   * Constructor.
   * 
   * @param course
   */
  public GlossaryRecycleHandler(Course course)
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
      for (String file : GLOSSARY_FILES)
      {
        // Missing files are skipped; an exception stops the loop, leaving earlier files moved and
        // later ones in place.
        recycleFile(file);
      }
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
