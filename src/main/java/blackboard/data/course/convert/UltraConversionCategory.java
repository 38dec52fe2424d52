package blackboard.data.course.convert;

/**
 * The interface will define various categories associated with conversion report.
 */
public interface UltraConversionCategory
{
  /** Enumeration of available message category types for Classic to Ultra Conversion results  */
  public enum CategoryTypeEnum implements CategoryType {
    /**
     * The CategoryType interface below repeats each of these values as a constant, so adding a
     * value here needs a matching constant there.
     */
    Content,
    ContentSettings,
    Course,
    CourseSettings,
    Gradebook,
    ReleaseSettings,
    TableOfContents,
    Announcements,
    Group,
    Blog,
    Wiki,
    Task,
    Collab,
    Assessment,
    DiscussionBoard,
    Message;
  }
  
  /**
   * Lets callers write CategoryType.Content without naming the enum. Each constant is the enum
   * instance itself, so == and equals agree with CategoryTypeEnum values.
   */
  public interface CategoryType
  {
    public static final CategoryType Content = CategoryTypeEnum.Content;
    public static final CategoryType ContentSettings = CategoryTypeEnum.ContentSettings;
    public static final CategoryType Course = CategoryTypeEnum.Course;
    public static final CategoryType CourseSettings = CategoryTypeEnum.CourseSettings;
    public static final CategoryType Gradebook = CategoryTypeEnum.Gradebook;
    public static final CategoryType ReleaseSettings = CategoryTypeEnum.ReleaseSettings;
    public static final CategoryType TableOfContents = CategoryTypeEnum.TableOfContents;
    public static final CategoryType Announcements = CategoryTypeEnum.Announcements;
    public static final CategoryType Group = CategoryTypeEnum.Group;
    public static final CategoryType Blog = CategoryTypeEnum.Blog;
    public static final CategoryType Wiki = CategoryTypeEnum.Wiki;
    public static final CategoryType Task = CategoryTypeEnum.Task;
    public static final CategoryType Collab = CategoryTypeEnum.Collab;
    public static final CategoryType Assessment = CategoryTypeEnum.Assessment;
    public static final CategoryType DiscussionBoard = CategoryTypeEnum.DiscussionBoard;
    public static final CategoryType Message = CategoryTypeEnum.Message;
  }
  
  /**
   * Return the type of this category
   * 
   * @return the type of this category
   */
  public CategoryType getType();
  
  /**
   * Return a localizable name of this category
   * 
   * @return a name of this category
   */
  public String getLocalizableName();
  
}
