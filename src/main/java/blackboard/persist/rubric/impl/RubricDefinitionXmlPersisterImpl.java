/*
 * Serializes rubric definitions into the XML shape that the rubric XML loader reads. persist
 * writes one rubric as the document's Rubric root. persistLearnRubrics writes a LEARNRUBRICS root,
 * looks up each rubric's definition through RubricDefinitionFactory, and adds one Rubric child per
 * rubric, with its id. Both paths end in the private persist, which writes the header fields, a
 * DATES block and the rows. Every row carries the full column list, and each column holds that
 * row's cell when one exists.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.rubric.RubricDefinitionXmlPersister;
import blackboard.platform.rubric.RubricDefinitionFactory;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An implementation of RubricDefinitionXmlPersister
 * 
 */
public class RubricDefinitionXmlPersisterImpl extends BaseXmlPersister implements RubricDefinitionXmlPersister, RubricDefinitionXmlDef
{
  /** {@inheritDoc} */
  public Element persist(RubricDefinition rubricDefinition, Document doc) throws PersistenceException
  {
    Rubric rubric = rubricDefinition.getRubric();

    Element rootElement = XmlUtil.buildElement(doc, STR_XML_RUBRIC, null);
    // The document must not already have a document element, since DOM allows only one.
    doc.appendChild(rootElement);

    // The rubric's own id is not written on this path, and passing false makes the work context id
    // be written.
    return persist(rubricDefinition, doc, rubric, rootElement, false);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricDefinitionXmlPersister#persistLearnRubrics(java.util.List, org.w3c.dom.Document)
   */
  public Element persistLearnRubrics(List<Rubric> rubrics, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_LEARN_RUBRICS, null);
    doc.appendChild(rootElement);

    for(Rubric rubric : rubrics)
    {
      // One factory lookup per rubric. The definition supplies rows, columns and cells, while the
      // Rubric from the list supplies the header fields.
      RubricDefinition rubricDef = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubric.getId());
      Element rubricElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_RUBRIC, null);
      persistId(rubric, rubricElement);
      // true leaves out WorkContextId, which is the only difference between the two paths in the
      // shared writer.
      persist(rubricDef, doc, rubric, rubricElement, true);
    }

    return rootElement;
  }
  
  /**
   * Elements are appended in a fixed order under rootElement. The loader finds them by name, so a
   * reordering would not affect reading.
   */
  private Element persist(RubricDefinition rubricDefinition, Document doc, Rubric rubric, Element rootElement, boolean isLearnRubric)
    throws PersistenceException
  {
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, rubric.getTitle());
    if(!isLearnRubric)
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_WORK_CONTEXT_ID, rubric.getWorkContextId().toExternalString());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_DESCRIPTION, rubric.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_CONTACT_NAME, rubric.getContactName());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_VERSION, Integer.toString(rubric.getVersion()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_CREATOR_ID, rubric.getCreatorId().toExternalString());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TYPE, rubric.getType().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_STATUS, rubric.getStatus().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_PUBLIC, Boolean.toString(rubric.getPublic()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_DELETED_IND, Boolean.toString(rubric.getDeleted()));
    // MaxValue, row Percentage and each numeric cell field are left out when null, rather than
    // written as empty elements.
    if(rubric.getMaxValue() != null)
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_MAX_VALUE, rubric.getMaxValue().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_KEYWORDS, rubric.getKeywords());
    // The DATES element names are literals with no matching constant, and the loader ignores this
    // block.
    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    XmlUtil.buildChildValueElement(doc, datesElement, "CREATED", XmlUtil.formatDate(rubric.getCreationDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "UPDATED", XmlUtil.formatDate(rubric.getModifiedDate()));
    
    Element rowsElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_RUBRIC_ROWS, null);
    List<RubricRow> rows = rubricDefinition.getRowList();
    for(RubricRow row : rows)
    {
      Element rowElement = XmlUtil.buildChildElement(doc, rowsElement, STR_XML_ROW, null);
      // The cell lookup below uses this value, read before persistId runs on the row.
      Id oldRowId = row.getId();
      persistId(row, rowElement);
      XmlUtil.buildChildValueElement(doc, rowElement, STR_XML_HEADER, row.getHeader());
      XmlUtil.buildChildValueElement(doc, rowElement, STR_XML_POSITION, row.getPosition().toString());
      Float percentage = row.getPercentage();
      if(null != percentage)
        XmlUtil.buildChildValueElement(doc, rowElement, STR_XML_PERCENTAGE, percentage.toString());

      // Every row gets a copy of all columns. For example, 3 rows and 4 columns produce 12 Column
      // elements; the loader reads columns from the first row only.
      Element columnsElement = XmlUtil.buildChildElement(doc, rowElement, STR_XML_RUBRIC_COLUMNS, null);
      List<RubricColumn> columns = rubricDefinition.getColumnList();
      for(RubricColumn column : columns)
      {
        Element columnElement = XmlUtil.buildChildElement(doc, columnsElement, STR_XML_COLUMN, null);
        XmlUtil.buildChildValueElement(doc, columnElement, STR_XML_HEADER, column.getHeader());
        XmlUtil.buildChildValueElement(doc, columnElement, STR_XML_POSITION, column.getPosition().toString());

        // A column with no cell for this row still gets its Column element, so column indexes seen
        // by the loader stay aligned across rows.
        RubricCell cell = rubricDefinition.getRubricCellByRowAndColumnId(oldRowId, column.getId());
        if(null == cell)
          continue;

        Element cellElement = XmlUtil.buildChildElement(doc, columnElement, STR_XML_CELL, null);
        persistId(cell, cellElement);
        XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_DESCRIPTION, cell.getDescription());
        if(null != cell.getNumericPoints())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_NUMERIC_POINTS, cell.getNumericPoints().toString());
        if(null != cell.getStartPointRange())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_NUMERIC_START_POINT_RANGE, cell.getStartPointRange().toString());
        if(null != cell.getEndPointRange())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_NUMERIC_END_POINT_RANGE, cell.getEndPointRange().toString());
        if(null != cell.getPercentage())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_PERCENTAGE, cell.getPercentage().toString());
        if(null != cell.getPercentageMax())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_PERCENTAGE_MAX, cell.getPercentageMax().toString());
        if(null != cell.getPercentageMin())
          XmlUtil.buildChildValueElement(doc, cellElement, STR_XML_CELL_PERCENTAGE_MIN, cell.getPercentageMin().toString());
      }
    }

    return rootElement;
  }
}
