/*
 * Rebuilds RubricDefinition objects from the XML shape that the rubric XML persister writes.
 * loadAll parses a stream whose root is LEARNRUBRICS and calls load(Element) on each Rubric
 * element. load(InputStream) parses a document whose root is a single Rubric. load(Element)
 * assembles a definition from four independent reads of the same subtree: the header fields, a
 * cell map keyed by row index then column index, the row list, and the column list. Row and column
 * indexes are document-order positions, so the cell map and the row list line up by index.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.rubric.RubricDefinitionXmlLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An implementation of RubricDefinitionXmlLoader
 * 
 */

public class RubricDefinitionXmlLoaderImpl extends BaseXmlLoader implements RubricDefinitionXmlLoader, RubricDefinitionXmlDef
{
  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricDefinitionXmlLoader#load(org.w3c.dom.Element)
   */
  public RubricDefinition load(Element rootElement) throws IllegalArgumentException, PersistenceException {
    // Only a Rubric element is accepted here; a LEARNRUBRICS document has to go through loadAll.
    if(!rootElement.getNodeName().equals(STR_XML_RUBRIC))
      throw new IllegalArgumentException();

    // Columns are read from the first Row only, because every Row repeats the full column list;
    // reading them from the rubric element would return rows times columns entries.
    Element rowElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_ROW);
    // The arguments are in the order rubric, cells, rows, columns. All four are read from the same
    // element, so a failure in any of them fails the whole load.
    RubricDefinition rubricDefinition = new RubricDefinition(unmarshallRubric(rootElement), unmarshallCells(rootElement),
                                                             unmarshallRows(rootElement),
                                                             unmarshallColumns(rowElement));
    return rubricDefinition;
  }

  public List<RubricDefinition> loadAll(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    Element rootElement;

    try
    {
      rootElement = XmlUtil.createDocFromInputStream(is).getDocumentElement();
    }
    catch (Exception e)
    {
      // Any parse or I/O failure is wrapped here. The root-name check below sits outside the try,
      // so a wrong root surfaces as IllegalArgumentException rather than PersistenceException.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }

    if(!rootElement.getNodeName().equals(STR_XML_LEARN_RUBRICS))
      throw new IllegalArgumentException();

    List<RubricDefinition> lstRubrics = new ArrayList<RubricDefinition>();
    // getElementsByTagName returns matching descendants in document order, so the list keeps the
    // order the rubrics were written in.
    NodeList rubricElements = rootElement.getElementsByTagName(STR_XML_RUBRIC);
    for(int i=0; i<rubricElements.getLength(); i++)
    {
      Element rubricElement = (Element)rubricElements.item(i);
      // An exception from any one rubric aborts the whole list; no partial result is returned.
      lstRubrics.add(load(rubricElement));
    }
    return lstRubrics;
  }

  /**
   * Builds a multi-tiered map of cells within a Rubric.  The first key in the map corresponds to the row index,
   * the second key corresponds to the column index, and the value corresponds to the RubricCell found there.
   * @param rootElement rubric element
   * @return Map of all of the cells
   */
  private Map<Integer, Map<Integer, RubricCell>> unmarshallCells(Element rootElement) throws PersistenceException
  {
    // Outer key is the Row's document-order index, not its Position value; inner key is the
    // Column's index within that row.
    Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = new HashMap<Integer, Map<Integer, RubricCell>>();

    // Rows are indexed in the same order as in unmarshallRows, which keeps map key i paired with
    // row list entry i.
    NodeList rowTagList = rootElement.getElementsByTagName(STR_XML_ROW);
    for(int row = 0; row < rowTagList.getLength(); row++)
    {
      Element rowNode = (Element)rowTagList.item(row);
      // A column index counts every Column in the row, even one with no Cell, so indexes stay
      // aligned with the column list.
      NodeList columnTagList = rowNode.getElementsByTagName(STR_XML_COLUMN);

      for(int col = 0; col < columnTagList.getLength(); col++)
      {
        Element columnNode = (Element)columnTagList.item(col);
        NodeList cellTagList = columnNode.getElementsByTagName(STR_XML_CELL);
        // The persister writes at most one Cell per Column. If more were present, each would
        // overwrite the previous one under the same row and column key.
        for(int cell = 0; cell < cellTagList.getLength(); cell++)
        {
          Element cellNode = (Element)cellTagList.item(cell);
          RubricCell rCell = new RubricCell();
          rCell.setId(loadId(RubricCell.DATA_TYPE, cellNode));
          rCell.setDescription(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_DESCRIPTION));
          rCell.setNumericPoints(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_POINTS)));
          rCell.setStartPointRange(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_START_POINT_RANGE)));
          rCell.setEndPointRange(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_END_POINT_RANGE)));
          rCell.setPercentage(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_PERCENTAGE)));
          rCell.setPercentageMax(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_PERCENTAGE_MAX)));
          rCell.setPercentageMin(XmlUtil.parseFloat(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_PERCENTAGE_MIN)));

          // Example: the only Cell inside the third Column of the second Row is stored under map
          // key 1, then key 2.
          updateCellMapping(rCell, rowIndexToColumnIndexToCellMap, row, col);
        }
      }
    }

    return rowIndexToColumnIndexToCellMap;
  }

  /**
   * Stores the RubricCell in the map under its row and column indexes, creating the column map for the row
   * if needed.  These indexes start at 0.
   * @param cell RubricCell to store
   * @param rowIndexToColumnIndexToCellMap map of row index to column index to cell
   * @param row Row position
   * @param col Column position
   */
  private void updateCellMapping(RubricCell cell,
                                 Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap,
                                 int row, int col)
  {
    // The inner map is created on the first cell seen for a row, so a row without any cells has no
    // entry at all.
    if(!rowIndexToColumnIndexToCellMap.containsKey(row))
    {
      HashMap<Integer, RubricCell> columnMap = new HashMap<Integer, RubricCell>();
      rowIndexToColumnIndexToCellMap.put(row, columnMap);
    }

    Map<Integer, RubricCell> columnMap = rowIndexToColumnIndexToCellMap.get(row);
    columnMap.put(col, cell);
  }

  private List<RubricRow> unmarshallRows(Element rootElement) throws PersistenceException
  {
    List<RubricRow> rowList = new ArrayList<RubricRow>();
    NodeList rowTagList = rootElement.getElementsByTagName(STR_XML_ROW);
    for(int row = 0; row < rowTagList.getLength(); row++)
    {
      Element rowNode = (Element)rowTagList.item(row);
      RubricRow rowObj = new RubricRow();
      rowObj.setId(loadId(RubricRow.DATA_TYPE, rowNode));
      rowObj.setHeader(XmlUtil.getValueElementValue(rowNode, STR_XML_HEADER));
      rowObj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rowNode, STR_XML_POSITION)));
      String strPercentage = XmlUtil.getValueElementValue(rowNode, STR_XML_PERCENTAGE);
      // The row percentage is set only when the element has text; the persister omits the element
      // when the percentage is null.
      if(StringUtil.notEmpty(strPercentage))
        rowObj.setPercentage(XmlUtil.parseFloat(XmlUtil.getValueElementValue(rowNode, STR_XML_PERCENTAGE)));
      rowList.add(rowObj);
    }

    return rowList;
  }

  /**
   * Called with a Row element. Columns get only a header and a position, with no id.
   */
  private List<RubricColumn> unmarshallColumns(Element rootElement)
  {
    List<RubricColumn> colList = new ArrayList<RubricColumn>();
    NodeList colTagList = rootElement.getElementsByTagName(STR_XML_COLUMN);
    for(int col = 0; col < colTagList.getLength(); col++)
    {
      Element colNode = (Element)colTagList.item(col);
      RubricColumn colObj = new RubricColumn();
      colObj.setHeader(XmlUtil.getValueElementValue(colNode, STR_XML_HEADER));
      colObj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(colNode, STR_XML_POSITION)));
      colList.add(colObj);
    }

    return colList;
  }

  /**
   * Method that creates the Rubric without the rows, columns, and cells information
   * @param rootElement rubric element
   * @return Rubric
   */
  private Rubric unmarshallRubric(Element rootElement) throws PersistenceException
  {
    // Work context id, deleted indicator and dates are written by the persister but not read here.
    Rubric obj = new Rubric();
    Id creatorId = Id.UNSET_ID;
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
    obj.setDescription(XmlUtil.getValueElementValue(rootElement, STR_XML_DESCRIPTION));
    obj.setContactName(XmlUtil.getValueElementValue(rootElement, STR_XML_CONTACT_NAME));
    obj.setVersion(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, STR_XML_VERSION)));
    // valueOf needs the text to match a constant name exactly. Unknown text throws
    // IllegalArgumentException, and a missing value (null) throws NullPointerException.
    obj.setType(Rubric.Type.valueOf(XmlUtil.getValueElementValue(rootElement, STR_XML_TYPE)));
    obj.setStatus(Rubric.Status.valueOf(XmlUtil.getValueElementValue(rootElement, STR_XML_STATUS)));
    obj.setPublic(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_PUBLIC)));
    obj.setMaxValue(XmlUtil.parseFloat(XmlUtil.getValueElementValue(rootElement, STR_XML_MAX_VALUE)));
    obj.setKeywords(XmlUtil.getValueElementValue(rootElement, STR_XML_KEYWORDS));
    
    // A creator id that cannot be parsed does not fail the load; it is replaced by a fresh Id of
    // the user data type instead.
    try
    {
      creatorId = Id.generateId(User.DATA_TYPE, XmlUtil.getValueElementValue(rootElement, STR_XML_CREATOR_ID));
    }
    catch (PersistenceException e)
    {
      creatorId = Id.newId(User.DATA_TYPE);
    }
    obj.setCreatorId(creatorId);
    
    return obj;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricDefinitionXmlLoader#load(java.io.InputStream)
   */
  public RubricDefinition load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    // Catching Exception also wraps the IllegalArgumentException from the root check and any
    // PersistenceException from load, so callers of this overload only ever see
    // PersistenceException, with a localized message.
    try
    {
      Element rootElement = XmlUtil.createDocFromInputStream(is).getDocumentElement();
      return load(rootElement);
    }
    catch (Exception e)
    {
      throw new PersistenceException(LocalizationUtil.getBundleString("common", "common.error.parse.input.stream"), e);
    }
  }
}
