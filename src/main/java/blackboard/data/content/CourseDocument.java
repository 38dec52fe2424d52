package blackboard.data.content;

import blackboard.base.BbEnum;

/**
 * A content item (document) of a course.
 */
public class CourseDocument extends Content
{
  /**
   * The course area a document belonged to in the old course layout.
   */
  public static final class Area extends BbEnum
  {
    public static final Area COURSE_INFORMATION = new Area("COURSE_INFORMATION");
    public static final Area COURSE_DOCUMENTS = new Area("COURSE_DOCUMENTS");
    public static final Area COURSE_ASSIGNMENTS = new Area("COURSE_ASSIGNMENTS");
    public static final Area COURSE_BOOKS = new Area("COURSE_BOOKS");
    public static final Area DEFAULT = (Area) defineDefault(COURSE_DOCUMENTS);

    private Area(String name)
    {
      super(name);
    }
  }

  /**
   * The kind of a document in the old course layout.
   */
  public static final class Type extends BbEnum
  {
    public static final Type CONTENT = new Type("CONTENT");
    public static final Type LESSON = new Type("LESSON");
    public static final Type FILE_ONLY_LESSON = new Type("FILE_ONLY_LESSON");
    public static final Type DEFAULT = (Type) defineDefault(CONTENT);

    private Type(String name)
    {
      super(name);
    }
  }
}
