package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Data definition class.  This specific type is used for a piece of course
 * content such as a file, html blob, item, image, folders, etc.
 */
public interface ContentDef extends BbObjectDef
{
  /*
   *Course_id 
   *many-to-one relationship to Course
   */
  static final String COURSE_ID = "CourseId";

  /*
   * AllowGuests
   * whether guests may view the content
   */
  static final String ALLOW_GUESTS = "AllowGuests";

  /*
   *AllowObservers
   * whether observers may view the content
   */
  static final String ALLOW_OBSERVERS = "AllowObservers";
  /*
   * ContentHandler 
   * blackboard.platform.plugin.ContentHandlerType
   */
  static final String CONTENT_HANDLER = "ContentHandler";

  /*
   * DataVersion INTEGER
   * version of data format for this content.
   */
  static final String DATA_VERSION = "DataVersion";
  
  /*
   * EndDate 
   * CALENDAR
   * Date to stop displaying
   */
  static final String END_DATE = "EndDate";
  
  /*
   * IsAvailable 
   */
  static final String IS_AVAILABLE = "IsAvailable";
  /**
   * Marks content as group content; written by setIsGroupContent.
   */
  static final String IS_GROUP_CONTENT = "IsGroupContent";
  
  /*
   * IsDescribed 
   */
  static final String IS_DESCRIBED = "IsDescribed";
  /**
   * The key is "Folder", not "IsFolder", matching the attribute the Content constructor sets.
   */
  static final String IS_FOLDER = "Folder";
  /**
   * Set when the content came from a cartridge import.
   */
  static final String IS_FROM_CARTRIDGE = "IsFromCartridge";
  
  /*
   * IsLesson 
   */
  static final String IS_LESSON = "IsLesson";
  
  /*
   * IsReviewable 
   */
  static final String IS_REVIEWABLE = "IsReviewable";

  /*
   * ViewMode
   * indicates how the item should be viewed.
   */
  
  static final String VIEW_MODE = "ViewMode";
  /**
   * When true, the children of this row form a sequence.
   */
  static final String IS_SEQUENTIAL = "IsSequential";
  /**
   * Whether views of this content row are tracked.
   */
  static final String IS_TRACKED = "IsTracked";
  
  /*
   * LaunchInNewWindow 
   */
  static final String LAUNCH_IN_NEW_WINDOW = "LaunchInNewWindow";

  /*
   * MainData 
   * TEXT
   * The default text of content.
   */
  static final String MAIN_DATA = "MainData";

  /**
   * Limited to 255 characters by the getter's length constraint.
   */
  static final String OFFLINE_NAME = "OfflineName";
  /**
   * Limited to 255 characters by the getter's length constraint.
   */
  static final String OFFLINE_PATH = "OfflinePath";

  /*
   *ParentId  
   * The parent content item
   */
  static final String PARENT_ID = "ParentId";
  
  /* 
   * postion    
   * INTEGER
   * Position id in the parent collection.
   */
  static final String POSITION = "Position";

  /* RenderType 
   * determines if object to be rendered as regular, file, link, or url
   */
  static final String RENDER_TYPE = "RenderType";

  /*
   * StartDate 
   * CALENDAR
   * Date to start displaying
   */
  static final String START_DATE = "StartDate";

  /*
  * TextFormat 
  * controls what kind of text formatting is used.
  */
  static final String TEXT_FORMAT = "TextFormat";
  
  /*
   * Title    
   * TEXT
   * Title of the item.
   */
  static final String TITLE = "Title";

  /*
   * TitleColor 
   * TEXT
   * String of the css color
   */
  static final String TITLE_COLOR = "TitleColor";

  /*
   * URL 
   * TEXT
   */
  static final String URL = "Url";
  
  /**
   * Created as a nested object in the Content constructor; it has no typed accessor in Content.
   */
  static final String METADATA = "Metadata";
  
  /*
   * The current status of the content
   */
  static final String STATUS = "ContentStatus";
  
}
