package blackboard.platform.syllabus;

/**
 * Store all the XML tags for syllabus.xml file
 */
public class CourseSyllabusXmlDef
{
   // Tags within syllabus.xml
   public static final String STR_XML_TITLE         = "TITLE";           // Syllabus title
   public static final String STR_XML_LESSON        = "LESSON";          // Individual lesson
   public static final String STR_XML_CONTENT       = "CONTENT";
   public static final String STR_XML_NUMOFLESSONS  = "NUMOFLESSONS";    // Total number of lessons
   public static final String STR_XML_DESCRIPTION   = "DESCRIPTION";     // Course or lesson description
   public static final String STR_XML_LESSONTITLE   = "LESSONTITLE";     // Title of individual lesson
   public static final String STR_XML_LESSONDATE    = "LESSONDATE";      // Lesson date
   public static final String STR_XML_LESSONTIME    = "LESSONTIME";      // Lesson time

   public static final String STR_XML_SYLLABUSBUILDER  = "SYLLABUSBUILDER";
   public static final String STR_XML_LEARNINGOBJECTIVES = "LEARNINGOBJECTIVES";// Learning Objectives text
   public static final String STR_XML_REQUIREDMATERIALS  = "REQUIREDMATERIALS"; // Required Materials text

   public static final String STR_XML_MAIN          = "MAIN";
   public static final String STR_XML_DESCTEXT      = "DESCTEXT";    // Description heading
   public static final String STR_XML_LEARNTEXT     = "LEARNTEXT";   // Learning Objectives heading
   public static final String STR_XML_MATERIALTEXT  = "MATERIALTEXT"; // Required Materials heading
   public static final String STR_XML_STYLE         = "STYLE";
   public static final String STR_XML_PARENTID      = "PARENTID";
   public static final String STR_XML_RES_END_DATE  = "RESTRICTENDDATE";
   public static final String STR_XML_RES_START_DATE = "RESTRICTSTARTDATE";
   public static final String STR_XML_HEADERCOLOR   = "HEADERCOLOR";
   public static final String STR_XML_TEXTCOLOR     = "TEXTCOLOR";
   public static final String STR_XML_BGCOLOR       = "BGCOLOR";
   public static final String STR_XML_BGPATTERN     = "BGPATTERN";
   public static final String STR_XML_LESSONTEXT    = "LESSONTEXT";   // Lesson heading
   public static final String STR_XML_FRAMECOLOR    = "FRAMECOLOR";
   public static final String STR_XML_LESSONTITLECOLOR    = "LESSONTITLECOLOR";
   public static final String STR_XML_LESSONSTARTTIME     = "LESSONSTARTTIME";
   public static final String STR_XML_LESSONENDTIME       = "LESSONENDTIME";
   public static final String STR_XML_UUID                = "UUID";
}
