/*
 * Loads rubrics with their rows, columns and cells and builds RubricDefinition objects from them,
 * either keyed by stored ids for viewing or keyed by row and column positions for copying.
 * getRubricDefinitionByRubricId loads the rubric, then fillInRowsColumnsCells adds rows, columns
 * and cells in that order, and sortCellsIntoMaps groups the cells under the two string keys. The
 * copy path loads the same three levels, resets each object for copying, retitles and moves the
 * rubric, and re-keys cells by position. Returning null, rather than throwing, is the usual answer
 * for a bad id, a missing key or an empty level. Callers share one instance obtained through
 * getInstance.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.rubric.RubricCellDbLoader;
import blackboard.persist.rubric.RubricColumnDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricRowDbLoader;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.rubric.common.RubricDefinition;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RubricDefinitionFactory extends RubricMetadataFactory
{
  /**
   * Selects the loader call in getRubricDefinitionByRubricId: NONDELETED uses loadById, ANY uses
   * loadAnyStatusById.
   */
  public enum RubricDeletedType
  {
    NONDELETED, ANY
  };

  // These cannot be used interchangeably; keys can be RowIds or RowIndexes,
  // and same for columns

  public static final String ROW_ID_TO_COLUMN_ID_TO_CELL_MAP = "rowIdToColumnIdToCellMap";
  /**
   * Second key of the map returned by sortCellsIntoMaps; its value maps each cell id to its cell,
   * beside the nested row-id to column-id map stored under the key above.
   */
  public static final String CELL_ID_TO_CELL_MAP = "cellIdToCellMap";


  // Singleton
  private static final RubricDefinitionFactory _theInstance = new RubricDefinitionFactory();

  /**
   * Protected so subclasses can still be built, while callers are expected to go through
   * getInstance.
   */
  protected RubricDefinitionFactory()
  {
    super();
  }

  public static RubricDefinitionFactory getInstance()
  {
    return _theInstance;
  }

  /**
   * This the same as getRubricDefinitionByRubricId(rubricId, NONDELETED, true, false, null).
   * @param rubricId Must match a rubric ID.
   * @return A RubricDefinition object, complete with counts for rubric links and rubric associations for the Rubric.
   * @throws PersistenceException
   */
  public RubricDefinition getRubricDefinitionByRubricId(Id rubricId) throws PersistenceException
  {
    return getRubricDefinitionByRubricId(rubricId, RubricDeletedType.NONDELETED, true, false, null);
  }

  // These are ByRubricId, not ById
  public RubricDefinition getRubricDefinitionByRubricId(Id rubricId, Connection con) throws PersistenceException
  {
    return getRubricDefinitionByRubricId(rubricId, RubricDeletedType.NONDELETED, true, false, con);
  }

  /**
   * Loads a rubric. Unless lazyLoad is set, its rows, columns and cells are loaded too, and null is returned
   * if any of them is missing.
   * @param deletedType Whether only non-deleted rubrics or rubrics of any status are loaded.
   * @param needCounts Whether the rubric link and association counts are filled in.
   * @param lazyLoad Whether loading rows, columns and cells is skipped.
   * @throws PersistenceException
   */
  public RubricDefinition getRubricDefinitionByRubricId(Id rubricId, RubricDeletedType deletedType,
    boolean needCounts, boolean lazyLoad, Connection con) throws PersistenceException
  {
    RubricDefinition result = null;
    // An id that is null, unset or of another data type returns null without any database call.
    if (rubricId != null && rubricId.isSet() && rubricId.matchesDataType(Rubric.DATA_TYPE))
    {
      try
      {
        Rubric rubric = null;
        if (deletedType.equals(RubricDeletedType.NONDELETED))
        {
          rubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
        }
        else if (deletedType.equals(RubricDeletedType.ANY))
        {
          rubric = RubricDbLoader.Default.getInstance().loadAnyStatusById(rubricId, con);
        }
        // Both checks are needed: a rubric object without a set id is treated like a missing one.
        if (rubric != null && rubric.getId().isSet())
        {
          result = new RubricDefinition(rubric, null, null, null, null, lazyLoad);
          if (!lazyLoad)
          {
            // Style 2 loads rows, columns and cells; if any level comes back empty, result becomes
            // null and the counts below are skipped.
            result = fillInRowsColumnsCells(result, 2, con);
          }
          if (result != null && needCounts)
          {
            result.setRubricLinkCount(getNumberOfRubricLinks(rubricId));
            result.setRubricAssociationCount(getNumberOfRubricAssociations(rubricId));
          }
        }
      }
      catch(KeyNotFoundException kne) // Ignore, the result will do.
      {
        // A KeyNotFoundException from the rubric loader or any grid loader ends in null even if
        // result was already built; other persistence failures still propagate.
        result = null;
      }
    }

    return result;
  }


  /**
   * loadingStyle 0 loads rows, 1 also loads columns and 2 also loads cells.
   * Returns null if any of the loaded parts is empty.
   */
  public RubricDefinition fillInRowsColumnsCells(RubricDefinition result, int loadingStyle, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // result must be non-null and hold a rubric; rows are always loaded first, whatever the style.
    Id rubricId = result.getRubric().getId();
    List<RubricRow> rowList = RubricRowDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
    if (rowList != null && rowList.size() >= 1)
    {
      result.setRowList(rowList);
      // Example: style 0 sets only the row list, style 1 also sets columns but leaves both cell
      // maps unset, style 2 sets all four.
      if (loadingStyle > 0)
      {
        List<RubricColumn> columnList =
          RubricColumnDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
        if (columnList != null && columnList.size() >= 1)
        {
          result.setColumnList(columnList);
          if (loadingStyle > 1)
          {
            List<RubricCell> cellList =
              RubricCellDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
            if (cellList != null && cellList.size() >= 1)
            {
              // Both keys are present here, because sortCellsIntoMaps fills them whenever the list
              // is non-empty, even if every cell in it is null; the raw Map values are cast by
              // assignment.
              Map<String, Map> sortedMaps = sortCellsIntoMaps(cellList);
              Map<Id, Map<Id, RubricCell>> rowIdToColumnIdToCellMap =
                sortedMaps.get(ROW_ID_TO_COLUMN_ID_TO_CELL_MAP);
              Map<Id, RubricCell> cellIdToCellMap =
                sortedMaps.get(CELL_ID_TO_CELL_MAP);

              result.setRowIdToColumnIdToCellMap(rowIdToColumnIdToCellMap);
              result.setCellIdToCellMap(cellIdToCellMap);
            }
            else
            {
              result = null;
            }
          }
        }
        else
        {
          // Lists already set on the passed definition stay on that object even though null is
          // returned.
          result = null;
        }
      }
    }
    else
    {
      result = null;
    }
    return result;
  }



  // Groups the cells by row and column id and by cell id; empty if there are no cells.
  public static Map<String, Map> sortCellsIntoMaps(Collection<RubricCell> cellList)
  {
    // Stays empty only when cellList is null or empty.
    Map<String, Map> result = new HashMap<String, Map>();
    if (cellList != null && cellList.size() > 0)
    {
      Map<Id, Map<Id, RubricCell>> rowIdToColumnIdToCellMap = new HashMap<Id, Map<Id, RubricCell>>();
      Map<Id, RubricCell> cellIdCellMap = new HashMap<Id, RubricCell>();
      for (RubricCell cell : cellList)
      {
        if (cell != null)
        {
          Id rowId = cell.getRubricRowId();
          Id columnId = cell.getRubricColumnId();
          Map<Id, RubricCell> columnIdToCellMap = rowIdToColumnIdToCellMap.get(rowId);
          if (columnIdToCellMap == null)
          {
            columnIdToCellMap = new HashMap<Id, RubricCell>();
            rowIdToColumnIdToCellMap.put(rowId, columnIdToCellMap);
          }
          // For duplicate row and column pairs the later cell wins: cells A and B both at row r1,
          // column c1 leave r1 to c1 to B here, while the cell-id map keeps both A and B.
          columnIdToCellMap.put(columnId, cell);
          cellIdCellMap.put(cell.getId(), cell);
        }
      }
      result.put(ROW_ID_TO_COLUMN_ID_TO_CELL_MAP, rowIdToColumnIdToCellMap);
      result.put(CELL_ID_TO_CELL_MAP, cellIdCellMap);
    }
    return result;
  }

  /**
   * Get a RubricDefinition for copying.
   * The difference in this method versus the method below with the explicit arguments is that this
   * version sets three arguments automatically.  Specifically, it always puts linked to false,
   * generateNewTitle to true, and uses a default connection.
   * @throws PersistenceException
   */
  public RubricDefinition getRubricDefinitionForCopyByRubricId(Id rubricId, Id destinationWorkContextId)
  throws PersistenceException
  {
    return getRubricDefinitionForCopyByRubricId(rubricId, destinationWorkContextId, false, true, null);
  }

  /**
   * Get a RubricDefinition for copying.  Process an existing rubric to prepare it for being copied.
   * The RubricDefinition instance returned by this method can be passed directly to a RubricDefinitionManager
   * object to be copied.
   * @throws PersistenceException
   */
  public RubricDefinition getRubricDefinitionForCopyByRubricId(Id rubricId, Id destinationWorkContextId, boolean link,
    boolean generateNewTitle, Connection con) throws PersistenceException
  {
    RubricDefinition result = null;
    if (rubricId != null && rubricId.isSet() && rubricId.matchesDataType(Rubric.DATA_TYPE))
    {
      // Same loader call as the NONDELETED case; a missing key gives null and so a null result.
      Rubric rubric = getRubricById(rubricId, con);
      if (rubric != null && rubric.getId().isSet())
      {
        // Done before the grid is loaded, so the title lookup runs against the destination work
        // context; a null result later on only discards this local rubric.
        prepareRubricForCopy(rubric, destinationWorkContextId, link, generateNewTitle);
        List<RubricRow> rowList = RubricRowDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
        if (rowList != null && rowList.size() >= 1)
        {
          // The map is keyed by the ids read before each row is reset, so cells can still be
          // matched to their rows below.
          Map<Id, RubricRow> rowIdToRowMap = prepareRowForCopy(rowList);
          List<RubricColumn> columnList =
            RubricColumnDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
          if (columnList != null && columnList.size() >= 1)
          {
            Map<Id, RubricColumn> columnIdToColumnMap = prepareColumnForCopy(columnList);
            List<RubricCell> cellList =
              RubricCellDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
            if (cellList != null && cellList.size() >= 1)
            {
              // Cells whose row or column was not put into the maps above are left out of the
              // grid.
              Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap =
                prepareCellMapForCopy(cellList, rowIdToRowMap, columnIdToColumnMap);
              // This constructor gets the position-keyed cell map, not the id-keyed maps the
              // loading path sets.
              result = new RubricDefinition(rubric, rowIndexToColumnIndexToCellMap, rowList, columnList);
            }
          }
        }
      }
    }
    return result;
  }

  // Resets the rubric for copying into the destination work context.
  private void prepareRubricForCopy(Rubric rubric, Id destinationWorkContextId, boolean link,
    boolean generateNewTitle) throws PersistenceException
  {
    if (rubric != null)
    {
      rubric.resetDataForCopy(link);
      if (generateNewTitle)
      {
        // With generateNewTitle false, as in linked copies, the original title is kept.
        String newTitle = getTitleForCopy(rubric, destinationWorkContextId);
        rubric.setTitle(newTitle);
      }
      rubric.setWorkContextId(destinationWorkContextId);
    }
  }

  private String getTitleForCopy(Rubric rubric, Id destinationWorkContextId) throws PersistenceException
  {
    String newTitle = "";
    // Generator over the rubric mapping's title column, starting from the current title, limited
    // to 255 characters.
    CopyStringGenerator generator =
      new CopyStringGenerator(RubricMappingFactory.getMap(), "title", rubric.getTitle(), 255);
    SimpleJoinQuery query = generator.getSelectQuery();
    // The work context criterion is added to the generator's query before getNextValue is called,
    // so it is in place when the next value is produced.
    query.getCriteria().add(query.getCriteria().equal("workContextId", destinationWorkContextId));
    newTitle = generator.getNextValue();
    return newTitle;
  }

  private Map<Id, RubricRow> prepareRowForCopy(List<RubricRow> rowList)
  {
    Map<Id, RubricRow> rowIdToRowMap = new HashMap<Id, RubricRow>();
    if (rowList != null && rowList.size() > 0)
    {
      for (RubricRow row : rowList)
      {
        // Rows with a null or unset id are neither mapped nor reset, so their cells are dropped
        // later.
        if (row != null && row.getId() != null && row.getId().isSet())
        {
          // Put before the reset so the key is the row's original id.
          rowIdToRowMap.put(row.getId(), row);
          row.resetDataForCopy();
        }
      }
    }
    return rowIdToRowMap;
  }

  private Map<Id, RubricColumn> prepareColumnForCopy(List<RubricColumn> columnList)
  {
    Map<Id, RubricColumn> columnIdToColumnMap = new HashMap<Id, RubricColumn>();
    if (columnList != null && columnList.size() > 0)
    {
      for (RubricColumn column : columnList)
      {
        if (column != null && column.getId() != null && column.getId().isSet())
        {
          columnIdToColumnMap.put(column.getId(), column);
          column.resetDataForCopy();
        }
      }
    }
    return columnIdToColumnMap;
  }

  private Map<Integer, Map<Integer, RubricCell>> prepareCellMapForCopy(List<RubricCell> cellList,
    Map<Id, RubricRow> rowIdToRowMap, Map<Id, RubricColumn> columnIdToColumnMap)
  {
    Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap =
      new HashMap<Integer, Map<Integer, RubricCell>>();
    // Any missing or empty input gives an empty map.
    if (cellList != null && cellList.size() > 0 && rowIdToRowMap != null && rowIdToRowMap.size() > 0 &&
        columnIdToColumnMap != null && columnIdToColumnMap.size() > 0)
    {
      for (RubricCell cell : cellList)
      {
        if (cell != null)
        {
          Id rowId = cell.getRubricRowId();
          RubricRow row = rowIdToRowMap.get(rowId);
          Id columnId = cell.getRubricColumnId();
          RubricColumn column = columnIdToColumnMap.get(columnId);
          if (row != null && column != null)
          {
            // Positions become the keys: a cell whose row sits at position 2 and column at
            // position 0 is stored under 2, then 0; rows sharing a position would overwrite each
            // other's cells.
            Integer rowIndex = row.getPosition();
            Integer columnIndex = column.getPosition();
            Map<Integer, RubricCell> columnIndexToCellMap = rowIndexToColumnIndexToCellMap.get(rowIndex);
            if (columnIndexToCellMap == null)
            {
              columnIndexToCellMap = new HashMap<Integer, RubricCell>();
              rowIndexToColumnIndexToCellMap.put(rowIndex, columnIndexToCellMap);
            }
            columnIndexToCellMap.put(columnIndex, cell);
            // Only cells that were placed in the grid are reset; unmatched ones are left
            // unchanged.
            cell.resetDataForCopy();
          }
        }
      }
    }
    return rowIndexToColumnIndexToCellMap;
  }

  public Rubric getRubricById(Id rubricId, Connection con) throws PersistenceException
  {
    Rubric rubric = null;
    try
    {
      // A missing key returns null; other persistence failures propagate.
      rubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
    }
    catch(KeyNotFoundException kne)
    {
      rubric = null;
    }
    return rubric;
  }

  public List<Rubric> getRubricsByParentId(Id parentId) throws PersistenceException
  {
    // No connection is passed, so the loader's own default is used.
    return RubricDbLoader.Default.getInstance().loadByParentId(parentId);
  }

  public Map<Integer, Map<Integer, RubricCell>> getRowIndexToColumnIndexToCellMap(RubricDefinition rubricDefinition)
  {
    Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = null;

    // Returns null unless the definition has a non-empty cell-id map; when it does and a position
    // map already exists, that map is returned unchanged.
    if (rubricDefinition != null && rubricDefinition.getCellIdToCellMap() != null &&
        rubricDefinition.getCellIdToCellMap().size() > 0)
    {
      rowIndexToColumnIndexToCellMap = rubricDefinition.getRowIndexToColumnIndexToCellMap();
      if (rowIndexToColumnIndexToCellMap == null)
      {
        List<RubricRow> rowList = rubricDefinition.getRowList();
        List<RubricColumn> columnList = rubricDefinition.getColumnList();
        // The map built here is not stored on the definition, so each call rebuilds it; three rows
        // and four columns mean twelve cell lookups.
        if (rowList != null && rowList.size() > 0 && columnList != null && columnList.size() > 0)
        {
          rowIndexToColumnIndexToCellMap = new HashMap<Integer, Map<Integer, RubricCell>>();
          for (RubricRow row : rowList)
          {
            Integer rowIndex = row.getPosition();
            Id rowId = row.getId();
            for (RubricColumn column : columnList)
            {
              Integer columnIndex = column.getPosition();
              Id columnId = column.getId();
              // Row and column pairs with no cell are left out, so an inner map may lack some
              // column positions.
              RubricCell cell = rubricDefinition.getRubricCellByRowAndColumnId(rowId, columnId);
              if (cell != null)
              {
                Map<Integer, RubricCell> columnIndexToCellMap = rowIndexToColumnIndexToCellMap.get(rowIndex);
                if (columnIndexToCellMap == null)
                {
                  columnIndexToCellMap = new HashMap<Integer, RubricCell>();
                  rowIndexToColumnIndexToCellMap.put(rowIndex, columnIndexToCellMap);
                }
                columnIndexToCellMap.put(columnIndex, cell);
              }
            }
          }
        }
      }
    }
    return rowIndexToColumnIndexToCellMap;
  }
}
