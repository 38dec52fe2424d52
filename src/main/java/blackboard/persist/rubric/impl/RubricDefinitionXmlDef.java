/*
 * Names the XML elements that the rubric XML persister writes and the rubric XML loader reads
 * back, so both sides agree on one document shape. The rubric header fields sit directly under a
 * Rubric element. Rows hold their own column lists, and cells sit inside columns.
 */
package blackboard.persist.rubric.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface RubricDefinitionXmlDef extends CommonXmlDef
{
  //
  // XML tag / attribute names
  //
  public static final String STR_XML_LEARN_RUBRICS = "LEARNRUBRICS";
  /**
   * Root element of a single-rubric document, and also the repeated child element under the
   * LEARNRUBRICS root, one per rubric.
   */
  public static final String STR_XML_RUBRIC = "Rubric";
  /**
   * Written only when a single rubric is persisted; the loader never reads it.
   */
  public static final String STR_XML_WORK_CONTEXT_ID = "WorkContextId";
  public static final String STR_XML_TITLE = "Title";
  public static final String STR_XML_DESCRIPTION = "Description";
  public static final String STR_XML_CONTACT_NAME = "ContactName";
  public static final String STR_XML_TYPE = "Type";
  public static final String STR_XML_VERSION = "Version";
  public static final String STR_XML_STATUS = "Status";
  public static final String STR_XML_PUBLIC = "Public";
  public static final String STR_XML_CREATOR_ID = "CreatorId";
  public static final String STR_XML_KEYWORDS = "Keywords";
  public static final String STR_XML_MAX_VALUE = "MaxValue";
  /**
   * Written by the persister but not read back by the loader.
   */
  public static final String STR_XML_DELETED_IND = "DeletedIndicator";
  
  /**
   * Wraps every Row element. Each Row then carries its own RubricColumns wrapper, so the column
   * list repeats once per row.
   */
  public static final String STR_XML_RUBRIC_ROWS = "RubricRows";
  public static final String STR_XML_RUBRIC_COLUMNS = "RubricColumns";
  public static final String STR_XML_ROW = "Row";
  public static final String STR_XML_COLUMN = "Column";
  public static final String STR_XML_HEADER = "Header";
  public static final String STR_XML_POSITION = "Position";
  public static final String STR_XML_PERCENTAGE = "Percentage";
  
  /**
   * A Cell is nested inside a Column, which is inside a Row, so the cell's row and column come
   * from where it sits in the document.
   */
  public static final String STR_XML_CELL = "Cell";
  public static final String STR_XML_CELL_DESCRIPTION = "CellDescription";
  public static final String STR_XML_CELL_NUMERIC_POINTS = "NumericPoints";
  public static final String STR_XML_CELL_NUMERIC_START_POINT_RANGE = "NumericStartPointRange";
  public static final String STR_XML_CELL_NUMERIC_END_POINT_RANGE = "NumericEndPointRange";
  /**
   * Same text as the row-level Percentage; the two are told apart only by their parent element,
   * Row or Cell.
   */
  public static final String STR_XML_CELL_PERCENTAGE = "Percentage";
  public static final String STR_XML_CELL_PERCENTAGE_MAX = "PercentageMax";
  public static final String STR_XML_CELL_PERCENTAGE_MIN = "Percentagemin";
}
