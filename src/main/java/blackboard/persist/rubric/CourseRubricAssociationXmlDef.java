package blackboard.persist.rubric;

/**
 * The interface <code>CourseRubricAssociationXmlDef</code>
 * defines the XML Strings to be used
 * by the <code>CourseRubricAssociationXmlLoader</code> and the <code>CourseRubricAssociationXmlPersister</code>
 */
public interface CourseRubricAssociationXmlDef
{
  /**
   * The <code>STR_XML_CRA</code> value is the XML Element Name
   * for all the Course Rubric Associations data
   */
  public static final String STR_XML_CRA = "COURSERUBRICASSOCIATIONS";
  
  /**
   * The <code>STR_XML_ASSOCIATION</code> value is the XML Element Name
   * for the Course Rubric Association Data 
   */
  public static final String STR_XML_ASSOCIATION = "ASSOCIATION";
  
  /**
   * The <code>STR_XML_ASSOCIATION_ID</code> value is the XML Element Name
   * for the Course Rubric Association Id data
   */
  public static final String STR_XML_ASSOCIATION_ID = "ASSOCIATION_ID";
  
  /**
   * The <code>STR_XML_GB_COL</code> value is the XML Element Name
   * for the Gradebook ColumnId data
   */
  public static final String STR_XML_GB_COL = "GRADEBOOKCOLID";
  
  /**
   * The <code>STR_XML_QTI_ASI_DATA</code> value is the XML Element Name
   * for the QTI ASI DATA ID 
   */
  public static final String STR_XML_QTI_ASI_DATA = "QTIASIDATAID";
  
  /**
   * The <code>STR_XML_DISPLAY_BEFORE_GRADING</code> value is the XML Element Name
   * for before grading display of Rubrics
   */
  public static final String STR_XML_DISPLAY_BEFORE_GRADING = "DISPLAYBEFOREGRADING";
  
  /**
   * The <code>STR_XML_DISPLAY_AFTER_GRADING</code> value is the XML Element Name
   * for after grading display of Rubrics
   */
  public static final String STR_XML_DISPLAY_AFTER_GRADING = "DISPLAYAFTERGRADING";
  
  /**
   * The <code>STR_XML_DISPLAY_GRADED_RUBRIC</code> value is the XML Element Name
   * for display graded rubric data 
   */
  public static final String STR_XML_DISPLAY_GRADED_RUBRIC = "DISPLAYGRADEDRUBRIC";
  
  /**
   * The <code>STR_XML_PERCENT_OF_GRADE</code> value is the XML Element Name
   * for the percent of the grade 
   */
  public static final String STR_XML_PERCENT_OF_GRADE = "DISPLAYPERCENTOFGRADE";
  
  /**
   * The <code>STR_XML_LEARN_RUBRICID</code> value is the XML Element Name
   * for the Rubric ID element
   */
  public static final String STR_XML_LEARN_RUBRICID = "LEARNRUBRICID";
}
