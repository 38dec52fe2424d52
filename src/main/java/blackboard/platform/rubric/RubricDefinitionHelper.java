/*
 * Writes rubric definitions to the database through the rubric persisters. A definition is a
 * rubric record plus its rows, columns and cells, and the helper supports three operations:
 * create, copy and update. Each operation is exposed as a DatabaseTransaction whose run method
 * calls a private method of the enclosing helper with the transaction's Connection. Creation
 * validates first, then persists the rubric, rows and columns; the rows' and columns'
 * position-to-id maps let each cell be tied to its row and column ids. Updates reload the current
 * state, bump the stored version as a lock, and split row, column and cell changes into delete,
 * update and create work before saving rubric-level fields. The optional import context is the
 * only state shared across calls.
 */
package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellDbPersister;
import blackboard.persist.rubric.RubricColumnDbPersister;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricRowDbPersister;
import blackboard.platform.rubric.common.CreateRubricDefinitionException;
import blackboard.platform.rubric.common.FailedToCreateException;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.rubric.common.UpdateRubricDefinitionException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Constructors are protected, so instances come from subclasses or from code in this package. All
 * persistence work happens inside the transaction objects returned by the three public factory
 * methods.
 */
public class RubricDefinitionHelper {
   /**
    * Optional. When set, createRows and createCells register each persisted row's and cell's id
    * from before the persist against its id afterwards. Column ids and anything written by the
    * update path are never registered. With the no-argument constructor this stays null, so
    * registration is skipped.
    */
   private PersistenceContext _importContext;

   protected RubricDefinitionHelper() {
   }

   protected RubricDefinitionHelper(PersistenceContext importContext) {
      _importContext = importContext;
   }

   /**
    * Validation runs before anything is written, so a definition with no rows, columns or cells
    * fails without a partial insert. Rows and columns are created only when persisting the rubric
    * left a set id on it. Their index-to-id maps are then used to attach each cell, and the
    * resulting id-to-cell map is stored back on the definition.
    */
   private void createRubric(RubricDefinition rubricDefinition, Connection con) throws CreateRubricDefinitionException, ValidationException, PersistenceException {
      if (rubricDefinition != null) {
         validateRubricForCreateOrUpdate(rubricDefinition);
         this.persistRubric(rubricDefinition, con);
         Rubric rubric = rubricDefinition.getRubric();
         Id rubricId = rubric.getId();
         // Relies on persist having assigned an id. With no set id, the method returns quietly
         // after writing only the rubric record.
         if (rubricId != null && rubricId.isSet()) {
            List<RubricRow> rowList = rubricDefinition.getRowList();
            Map<Integer, Id> rowIndexToIdMap = this.createRows(rowList, rubricId, con);
            List<RubricColumn> columnList = rubricDefinition.getColumnList();
            Map<Integer, Id> columnIndexToIdMap = this.createColumns(columnList, rubricId, con);
            Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = rubricDefinition.getRowIndexToColumnIndexToCellMap();
            Map<Id, RubricCell> cellIdToCellMap = this.createCells(rowIndexToColumnIndexToCellMap, rowIndexToIdMap, columnIndexToIdMap, rubric, con);
            // Gives the caller the persisted cells keyed by the ids they received during this
            // create.
            rubricDefinition.setCellIdToCellMap(cellIdToCellMap);
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric because RubricDefinition is null.", "InvalidRubric");
      }
   }

   /**
    * Requires a non-empty title. Just before the insert, the creation date is stamped with the
    * current time and the max value is taken from the definition rather than from whatever the
    * Rubric object held.
    */
   private void persistRubric(RubricDefinition rubricDefinition, Connection con)
         throws CreateRubricDefinitionException, ValidationException, PersistenceException {
      if (rubricDefinition != null && rubricDefinition.getRubric() != null) {
         Rubric rubric = rubricDefinition.getRubric();
         if (rubric.getTitle() != null && rubric.getTitle().length() > 0) {
            rubric.setCreationDate(Calendar.getInstance());
            rubric.setMaxValue(rubricDefinition.getMaxValue());
            RubricDbPersister.Default.getInstance().persist(rubric, con);
         } else {
            throw new CreateRubricDefinitionException("Failed to create rubric due to invalid title", "InvalidRubricTitle");
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric because Rubric is null.", "InvalidRubric");
      }
   }

   /**
    * Persists rows in list order, overwriting each row's rubric id and position with its
    * zero-based index, and returns a map from index to new id. A null or empty list throws here as
    * well, even though validation already checked it. Example: rows [A, B] get positions 0 and 1
    * and produce the map {0: idA, 1: idB}.
    */
   private Map<Integer, Id> createRows(List<RubricRow> rowList, Id rubricId, Connection con)
         throws CreateRubricDefinitionException, ValidationException, PersistenceException {
      Map<Integer, Id> rowIndexToIdMap = new HashMap<>();
      if (rowList != null && rowList.size() >= 1) {
         RubricRowDbPersister rowPersister = RubricRowDbPersister.Default.getInstance();
         int index = 0;
         Iterator<RubricRow> rowIterator = rowList.iterator();
         while (true) {
            if (!rowIterator.hasNext()) {
               break;
            }
            RubricRow row = rowIterator.next();
            // Captured before persist because persist leaves the new id on this same row object,
            // and the old/new pair is what the import context records.
            Id oldId = row.getId();
            row.setRubricId(rubricId);
            row.setPosition(index);
            rowPersister.persist(row, con);
            Id newId = row.getId();
            rowIndexToIdMap.put(index, row.getId());
            ++index;
            if (null != _importContext) {
               this._importContext.registerReference(oldId, newId);
            }
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of rows.", "InvalidRubricRowNumber");
      }

      return rowIndexToIdMap;
   }

   /**
    * Same scheme as createRows, applied to columns: position equals list index and the map goes
    * from index to column id. No import-context registration happens here.
    */
   private Map<Integer, Id> createColumns(List<RubricColumn> columnList, Id rubricId, Connection con)
         throws CreateRubricDefinitionException, ValidationException, PersistenceException {
      Map<Integer, Id> columnIndexToIdMap = new HashMap<>();
      if (columnList != null && columnList.size() >= 1) {
         RubricColumnDbPersister columnPersister = RubricColumnDbPersister.Default.getInstance();
         int index = 0;
         Iterator<RubricColumn> columnIterator = columnList.iterator();
         while (true) {
            if (!columnIterator.hasNext()) {
               break;
            }
            RubricColumn column = columnIterator.next();
            column.setRubricId(rubricId);
            column.setPosition(index);
            columnPersister.persist(column, con);
            columnIndexToIdMap.put(index, column.getId());
            ++index;
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of column.", "InvalidRubricColumnNumber");
      }

      return columnIndexToIdMap;
   }

   /**
    * Walks the nested row-index to column-index to cell map and ties each cell to the row and
    * column ids created earlier. Entries are silently skipped when their row or column index has
    * no id in the maps, or when the cell is null. The method throws only if no cell at all is
    * persisted. Example: with rows 0 and 1 created, cells under row 0 are kept and cells under row
    * 5 are dropped.
    */
   private Map<Id, RubricCell> createCells(Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap, Map<Integer, Id> rowIndexToIdMap, Map<Integer, Id> columnIndexToIdMap, Rubric rubric, Connection con) throws CreateRubricDefinitionException, ValidationException, PersistenceException {
      Map<Id, RubricCell> cellIdToCellMap = new HashMap<>();
      int numberOfCells = 0;
      if (rowIndexToColumnIndexToCellMap != null && rowIndexToColumnIndexToCellMap.size() >= 1 && rowIndexToIdMap != null && columnIndexToIdMap != null && rubric != null) {
         // The type is read once; only non-numeric rubrics get their points recomputed from column
         // position below.
         boolean isNonNumeric = rubric.getType().equals(Rubric.Type.NONNUMERIC);
         RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
         Iterator<Map.Entry<Integer, Map<Integer, RubricCell>>> rowIterator = rowIndexToColumnIndexToCellMap.entrySet().iterator();

         while (rowIterator.hasNext()) {
            Map.Entry<Integer, Map<Integer, RubricCell>> rowEntry = rowIterator.next();
            Integer rowIndex = rowEntry.getKey();
            Id rowId = rowIndexToIdMap.get(rowIndex);
            Map<Integer, RubricCell> columnIndexToCellMap = rowEntry.getValue();
            if (columnIndexToCellMap != null && columnIndexToCellMap.size() > 0 && rowId != null) {
               Iterator<Map.Entry<Integer, RubricCell>> cellIterator = columnIndexToCellMap.entrySet().iterator();

               while (cellIterator.hasNext()) {
                  Map.Entry<Integer, RubricCell> entry = cellIterator.next();
                  Integer columnIndex = entry.getKey();
                  Id columnId = columnIndexToIdMap.get(columnIndex);
                  RubricCell cell = entry.getValue();
                  if (cell != null && columnId != null) {
                     cell.setRubricRowId(rowId);
                     cell.setRubricColumnId(columnId);
                     if (isNonNumeric) {
                        // Applied before persist so the derived points are what gets stored. The
                        // last argument is true when the rubric has a valid course id, and in that
                        // case the cell's own points are left untouched.
                        updateCellWeighting(cell, columnIndex, isNonNumeric, Id.isValid(rubric.getCourseId()));
                     }

                     Id oldId = cell.getId();
                     cellPersister.persist(cell, con);
                     Id newId = cell.getId();
                     if (null != _importContext) {
                        _importContext.registerReference(oldId, newId);
                     }

                     // Keyed by the id after persist, so the returned map holds the ids written to
                     // the database, not the ids the cells arrived with.
                     cellIdToCellMap.put(cell.getId(), cell);
                     ++numberOfCells;
                  }
               }
            }
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
      }

      // Reached when the outer map was non-empty but every entry was skipped, for example because
      // no row index matched a created row.
      if (numberOfCells < 1) {
         throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
      } else {
         return cellIdToCellMap;
      }
   }

   // Non-numeric rubrics outside a course get points from the column position.
   private void updateCellWeighting(RubricCell rubricCell, int columnIndex, boolean isNonNumeric, boolean isCourseRubric) {
      // Example: a cell in column index 2 gets 3.0 points and one in column 0 gets 1.0, both with
      // a zero point range. Numeric rubrics and rubrics with a valid course id keep whatever
      // values the cell already had.
      if (rubricCell != null && columnIndex >= 0 && isNonNumeric && !isCourseRubric) {
         Float cellWeighting = 1.0F * (columnIndex + 1);
         rubricCell.setNumericPoints(cellWeighting);
         rubricCell.setStartPointRange(0.0F);
         rubricCell.setEndPointRange(0.0F);
      }

   }

   /**
    * Shared by create and update. The cell count is estimated as the number of row entries times
    * the size of the first map returned by values(), so uneven rows are not checked here. Example:
    * 3 row entries whose first holds 4 cells give 12. If that first map is empty the count is 0
    * and the method throws, even if later rows have cells.
    */
   private void validateRubricForCreateOrUpdate(RubricDefinition rubricDefinition) throws CreateRubricDefinitionException {
      if (rubricDefinition != null && rubricDefinition.getRubric() != null) {
         if (rubricDefinition.getRowList() == null || rubricDefinition.getRowList().size() < 1) {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of rows.", "InvalidRubricRowNumber");
         }

         if (rubricDefinition.getColumnList() == null || rubricDefinition.getColumnList().size() < 1) {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of column.", "InvalidRubricColumnNumber");
         }

         Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = rubricDefinition.getRowIndexToColumnIndexToCellMap();
         int numOfCells = 0;
         if (rowIndexToColumnIndexToCellMap != null && rowIndexToColumnIndexToCellMap.size() >= 1) {
            int numOfRows = rowIndexToColumnIndexToCellMap.size();
            Collection<Map<Integer, RubricCell>> columnIndexToCellMapsList = rowIndexToColumnIndexToCellMap.values();
            Map<Integer, RubricCell> columnIndexToCellMap = columnIndexToCellMapsList.iterator().next();
            int numOfColumns = columnIndexToCellMap.size();
            numOfCells = numOfRows * numOfColumns;
         }

         if (numOfCells < 1) {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
         }
      } else {
         throw new CreateRubricDefinitionException("Failed to create rubric because RubricDefinition is null.", "InvalidRubric");
      }
   }

   /**
    * Returns null without error when the original id or the creator id is missing or unset; the
    * work context id is not checked. Otherwise the factory builds a definition from the original,
    * passing link and generateTitle through unchanged. Its status is checked, and it is then
    * handed to createRubric, the same path used for a brand-new rubric.
    */
   private RubricDefinition copyRubric(Id originalRubricId, Id newWorkContextId, Id newCreatorId, boolean link, boolean generateTitle, Connection con) throws CreateRubricDefinitionException, RubricNoLongerExistsException, ValidationException, PersistenceException {
      RubricDefinition definition = null;
      if (originalRubricId != null && originalRubricId.isSet() && newCreatorId != null && newCreatorId.isSet()) {
         definition = RubricDefinitionFactory.getInstance().getRubricDefinitionForCopyByRubricId(originalRubricId, newWorkContextId, link, generateTitle, con);
         if (definition == null) {
            throw new CreateRubricDefinitionException("Failed to find the original rubric", "InvalidRubric");
         }

         RubricDefinitionManager.checkRubricStatus(definition.getRubric());
         definition.setWorkContextId(newWorkContextId);
         definition.setCreatorId(newCreatorId);
         this.createRubric(definition, con);
      }

      return definition;
   }

   /**
    * Does nothing unless the new definition's rubric has a set id. canModifyRubricGrid is captured
    * from the incoming definition and later compared with the freshly loaded state, so grid edits
    * are refused if that permission changed since the caller loaded the rubric. Without the grid
    * branch, only rubric-level data is saved, and the current rubric is loaded from the database
    * for that.
    */
   private void updateRubric(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition, boolean updateGridOnly, boolean updateRubricLevelDataOnly, Connection con) throws UpdateRubricDefinitionException, RubricNoLongerExistsException, CreateRubricDefinitionException, ValidationException, PersistenceException {
      if (newRubricDefinition != null && newRubricDefinition.getRubric() != null && newRubricDefinition.getRubric().getId() != null && newRubricDefinition.getRubric().getId().isSet()) {
         boolean oldFlagForCanModifyGrid = newRubricDefinition.canModifyRubricGrid();
         boolean gridHasChanged = false;
         boolean resetVersion = false;
         // Java groups this as (flag and not levelOnly) or gridOnly. So updateGridOnly enters this
         // branch even when the incoming flag forbids grid edits. In that case the row, column and
         // cell helpers receive the false flag and write nothing.
         if (oldFlagForCanModifyGrid && !updateRubricLevelDataOnly || updateGridOnly) {
            RubricDefinition currentDefinition = this.getCurrentDefinition(oldRubricDefinition, newRubricDefinition, con);
            RubricDefinitionManager.checkRubricStatus(currentDefinition.getRubric());
            boolean metadataEdit = this.checkModifiedRubricMetadata(newRubricDefinition.getRubric(), currentDefinition.getRubric());
            // Matching flags mean the permission is the same as when the caller's copy was made,
            // so only then is the grid rewritten.
            if (currentDefinition.canModifyRubricGrid() == oldFlagForCanModifyGrid) {
               this.validateRubricForCreateOrUpdate(newRubricDefinition);
               Id rubricId = newRubricDefinition.getRubric().getId();
               // The version is incremented and persisted before any row, column or cell write.
               // Another update that started from the earlier version then finds a different
               // version in getCurrentDefinition and reloads instead of reusing its copy.
               this.lockRubricUpdates(currentDefinition.getRubric(), con);
               Map<Integer, Id> rowIndexToIdMap = new HashMap<>();
               // Rows and columns must be written first, because updateCells looks up the
               // index-to-id maps they fill.
               boolean rowsHaveChanged = this.updateRows(currentDefinition.getRowList(), newRubricDefinition.getRowList(), rubricId, oldFlagForCanModifyGrid, rowIndexToIdMap, con);
               Map<Integer, Id> columnIndexToIdMap = new HashMap<>();
               boolean columnsHaveChanged = this.updateColumns(currentDefinition.getColumnList(), newRubricDefinition.getColumnList(), rubricId, oldFlagForCanModifyGrid, columnIndexToIdMap, con);
               Map<Id, RubricCell> cellIdToCellMap = new HashMap<>();
               boolean cellsHaveChanged = this.updateCells(currentDefinition, newRubricDefinition, rowIndexToIdMap, columnIndexToIdMap, newRubricDefinition.getRubric(), oldFlagForCanModifyGrid, cellIdToCellMap, con);
               newRubricDefinition.setCellIdToCellMap(cellIdToCellMap);
               // A change of rubric type alone counts as a grid change, which later lets type and
               // max value be saved.
               gridHasChanged = rowsHaveChanged || columnsHaveChanged || cellsHaveChanged || !currentDefinition.hasSameRubricType(newRubricDefinition);
               // When nothing in the grid changed, the version bump from lockRubricUpdates is
               // undone in memory. resetVersion tells updateRubricLevelData to persist that
               // rollback.
               resetVersion = this.updateRubricVersion(currentDefinition.getRubric(), gridHasChanged);
               if (!updateGridOnly) {
                  this.updateRubricLevelData(currentDefinition, newRubricDefinition, oldFlagForCanModifyGrid, gridHasChanged, resetVersion, con);
               }
            } else if (metadataEdit && !updateGridOnly) {
               this.updateRubricLevelData(currentDefinition, newRubricDefinition, false, false, false, con);
            } else if (!newRubricDefinition.isOnlyUseForMetadata()) {
               throw new UpdateRubricDefinitionException("Failed to save changes because rubric association now exists", "RubricHasLinks");
            }
         } else {
            // A null current definition makes updateRubricLevelData load the rubric by id.
            this.updateRubricLevelData(null, newRubricDefinition, oldFlagForCanModifyGrid, gridHasChanged, resetVersion, con);
         }
      }

   }

   /**
    * Compares the stored rows with the new list by id and sorts the new rows into work. New rows,
    * and rows whose set id is unknown to the stored list, have their id reset and go to the create
    * list. Known rows with different content go to the update list. Stored rows absent from the
    * new list are deleted together with their cells. Returns whether any delete, update or insert
    * happened. The map is cleared first and then receives index to id for every kept or created
    * row.
    */
   private boolean updateRows(List<RubricRow> oldRowList, List<RubricRow> newRowList, Id rubricId, boolean canChangeGrid, Map<Integer, Id> rowIndexToIdMap, Connection con) throws ValidationException, PersistenceException {
      boolean changedGrid = false;
      rowIndexToIdMap.clear();
      // Without grid permission, or with an empty new list, nothing is written, false is returned
      // and the map stays empty.
      if (canChangeGrid && oldRowList != null && newRowList != null && newRowList.size() > 0 && rubricId != null && rubricId.isSet()) {
         List<RubricRow> createList = new ArrayList<>();
         List<RubricRow> updateList = new ArrayList<>();
         List<Id> deleteList = new ArrayList<>();
         Map<Id, RubricRow> oldRowIdToRowMap = new HashMap<>();
         Iterator<RubricRow> oldRowIterator = oldRowList.iterator();

         RubricRow oldRow;
         while (oldRowIterator.hasNext()) {
            oldRow = oldRowIterator.next();
            if (oldRow != null) {
               oldRowIdToRowMap.put(oldRow.getId(), oldRow);
            }
         }

         RubricRowDbPersister rowPersister = RubricRowDbPersister.Default.getInstance();
         RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
         int i = 0;
         Iterator<RubricRow> newRowIterator = newRowList.iterator();

         Iterator<RubricRow> rowIterator;
         RubricRow row;
         while (newRowIterator.hasNext()) {
            RubricRow newRow = newRowIterator.next();
            if (newRow != null) {
               newRow.setRubricId(rubricId);
               newRow.setPosition(i);
               Id newRowId = newRow.getId();
               if (newRowId != null && newRowId.isSet()) {
                  oldRow = oldRowIdToRowMap.get(newRowId);
                  if (oldRow != null) {
                     if (!oldRow.hasSameContent(newRow)) {
                        updateList.add(newRow);
                     }

                     // Removing matched ids leaves only the stored rows that disappeared from the
                     // new list, and those become the delete set.
                     oldRowIdToRowMap.remove(newRowId);
                     rowIndexToIdMap.put(i, newRowId);
                  } else {
                     newRow.setId(Id.UNSET_ID);
                     createList.add(newRow);
                  }
               } else {
                  createList.add(newRow);
               }
            }

            // Null entries are skipped but still advance i, so positions follow list slots: [A,
            // null, B] puts A at 0 and B at 2.
            ++i;
         }

         if (oldRowIdToRowMap.size() > 0 || deleteList.size() > 0) {
            deleteList.addAll(oldRowIdToRowMap.keySet());
            Iterator<Id> deleteIterator = oldRowIdToRowMap.keySet().iterator();

            while (deleteIterator.hasNext()) {
               Id rowId = deleteIterator.next();

               try {
                  // Cells are removed before their row. A KeyNotFoundException from either delete
                  // is ignored, so a row or cells already gone do not abort the update.
                  cellPersister.deleteAllByRowId(rowId, con);
               } catch (KeyNotFoundException knfe) {
               }

               try {
                  rowPersister.deleteById(rowId, con);
               } catch (KeyNotFoundException knfe) {
               }
            }

            changedGrid = true;
         }

         // Updates are written before creations. Both persist the same row objects found in the
         // new definition's list, so ids assigned during creation appear on that list's rows.
         if (updateList != null && updateList.size() > 0) {
            rowIterator = updateList.iterator();

            while (rowIterator.hasNext()) {
               row = rowIterator.next();
               rowPersister.persist(row, con);
            }

            changedGrid = true;
         }

         if (createList != null && createList.size() > 0) {
            rowIterator = createList.iterator();

            while (rowIterator.hasNext()) {
               row = rowIterator.next();
               rowPersister.persist(row, con);
               // Keyed by the position set in the loop, which equals the row's slot in the new
               // list, so created rows share the index space of kept ones.
               rowIndexToIdMap.put(row.getPosition(), row.getId());
            }

            changedGrid = true;
         }
      }

      return changedGrid;
   }

   /**
    * Column counterpart of updateRows with the same rules: match by id, reset unknown ids, delete
    * leftovers with their cells, update changed content, create the rest. The index-to-column-id
    * map it fills is used by updateCells.
    */
   private boolean updateColumns(List<RubricColumn> oldColumnList, List<RubricColumn> newColumnList, Id rubricId, boolean canChangeGrid, Map<Integer, Id> columnIndexToIdMap, Connection con) throws ValidationException, PersistenceException {
      boolean changedGrid = false;
      columnIndexToIdMap.clear();
      if (canChangeGrid && oldColumnList != null && newColumnList != null && newColumnList.size() > 0 && rubricId != null && rubricId.isSet()) {
         List<RubricColumn> createList = new ArrayList<>();
         List<RubricColumn> updateList = new ArrayList<>();
         List<Id> deleteList = new ArrayList<>();
         Map<Id, RubricColumn> oldColumnIdToColumnMap = new HashMap<>();
         Iterator<RubricColumn> oldColumnIterator = oldColumnList.iterator();

         RubricColumn oldColumn;
         while (oldColumnIterator.hasNext()) {
            oldColumn = oldColumnIterator.next();
            if (oldColumn != null) {
               oldColumnIdToColumnMap.put(oldColumn.getId(), oldColumn);
            }
         }

         RubricColumnDbPersister columnPersister = RubricColumnDbPersister.Default.getInstance();
         RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
         int i = 0;
         Iterator<RubricColumn> newColumnIterator = newColumnList.iterator();

         Iterator<RubricColumn> columnIterator;
         RubricColumn column;
         while (newColumnIterator.hasNext()) {
            RubricColumn newColumn = newColumnIterator.next();
            if (newColumn != null) {
               newColumn.setRubricId(rubricId);
               newColumn.setPosition(i);
               Id newColumnId = newColumn.getId();
               if (newColumnId != null && newColumnId.isSet()) {
                  oldColumn = oldColumnIdToColumnMap.get(newColumnId);
                  if (oldColumn != null) {
                     if (!oldColumn.hasSameContent(newColumn)) {
                        updateList.add(newColumn);
                     }

                     oldColumnIdToColumnMap.remove(newColumnId);
                     columnIndexToIdMap.put(i, newColumnId);
                  } else {
                     newColumn.setId(Id.UNSET_ID);
                     createList.add(newColumn);
                  }
               } else {
                  createList.add(newColumn);
               }
            }

            ++i;
         }

         if (oldColumnIdToColumnMap.size() > 0 || deleteList.size() > 0) {
            deleteList.addAll(oldColumnIdToColumnMap.keySet());
            // Iterates deleteList, which at this point holds exactly the leftover stored ids.
            Iterator<Id> deleteIterator = deleteList.iterator();

            while (deleteIterator.hasNext()) {
               Id columnId = deleteIterator.next();

               try {
                  // Cells are removed before the column, and a missing key on either delete is
                  // tolerated.
                  cellPersister.deleteAllByColumnId(columnId, con);
               } catch (KeyNotFoundException knfe) {
               }

               try {
                  columnPersister.deleteById(columnId, con);
               } catch (KeyNotFoundException knfe) {
               }
            }

            changedGrid = true;
         }

         if (updateList != null && updateList.size() > 0) {
            columnIterator = updateList.iterator();

            while (columnIterator.hasNext()) {
               column = columnIterator.next();
               columnPersister.persist(column, con);
            }

            changedGrid = true;
         }

         if (createList != null && createList.size() > 0) {
            columnIterator = createList.iterator();

            while (columnIterator.hasNext()) {
               column = columnIterator.next();
               columnPersister.persist(column, con);
               columnIndexToIdMap.put(column.getPosition(), column.getId());
            }

            changedGrid = true;
         }
      }

      return changedGrid;
   }

   /**
    * Walks the new definition's nested cell map, pinning each non-null cell to the row and column
    * ids produced by updateRows and updateColumns. A cell whose row or column index got no id
    * throws here, instead of being skipped as in createCells. Each cell is matched against the
    * stored id-to-cell map: unchanged ones go straight into the result, changed ones are updated,
    * and new or unknown-id ones are created with their id reset. The cleared result map ends up
    * holding every non-null cell and is also set on the new definition.
    */
   private boolean updateCells(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition, Map<Integer, Id> rowIndexToIdMap, Map<Integer, Id> columnIndexToIdMap, Rubric rubric, boolean canChangeGrid, Map<Id, RubricCell> cellIdToCellMap, Connection con) throws UpdateRubricDefinitionException, CreateRubricDefinitionException, ValidationException, PersistenceException {
      boolean changedGrid = false;
      cellIdToCellMap.clear();
      if (canChangeGrid && oldRubricDefinition != null && newRubricDefinition != null && rubric != null) {
         List<RubricCell> updateList = new ArrayList<>();
         List<RubricCell> createList = new ArrayList<>();
         Map<Integer, Map<Integer, RubricCell>> newRowIndexToColumnIndexToCellMap = newRubricDefinition.getRowIndexToColumnIndexToCellMap();
         Map<Id, RubricCell> oldCellIdToCellMap = oldRubricDefinition.getCellIdToCellMap();
         boolean isNonNumeric = rubric.getType().equals(Rubric.Type.NONNUMERIC);
         if (newRowIndexToColumnIndexToCellMap != null && newRowIndexToColumnIndexToCellMap.size() > 0 && oldCellIdToCellMap != null) {
            RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
            Iterator<Map.Entry<Integer, Map<Integer, RubricCell>>> rowIterator = newRowIndexToColumnIndexToCellMap.entrySet().iterator();

            while (rowIterator.hasNext()) {
               Map.Entry<Integer, Map<Integer, RubricCell>> rowEntry = rowIterator.next();
               Map<Integer, RubricCell> columnIndexToCellMap = rowEntry.getValue();
               Id rowId = rowIndexToIdMap.get(rowEntry.getKey());
               Iterator<Map.Entry<Integer, RubricCell>> cellIterator = columnIndexToCellMap.entrySet().iterator();

               while (cellIterator.hasNext()) {
                  Map.Entry<Integer, RubricCell> entry = cellIterator.next();
                  Integer columnIndex = entry.getKey();
                  RubricCell cell = entry.getValue();
                  if (cell != null) {
                     Id cellId = cell.getId();
                     Id columnId = columnIndexToIdMap.get(columnIndex);
                     // Checked per cell, so a row index with no id only fails if it holds at least
                     // one non-null cell.
                     if (rowId == null || !rowId.isSet()) {
                        throw new UpdateRubricDefinitionException("Cell data has invalid row reference.", "CellHasInvalidRowReference");
                     }

                     cell.setRubricRowId(rowId);
                     if (columnId == null || !columnId.isSet()) {
                        throw new UpdateRubricDefinitionException("Cell data has invalid column reference.", "CellHasInvalidColumnReference");
                     }

                     cell.setRubricColumnId(columnId);
                     // Done before the content comparison and before persisting, so a non-numeric
                     // rubric outside a course stores position-derived points for every cell it
                     // writes.
                     if (isNonNumeric) {
                        this.updateCellWeighting(cell, columnIndex, isNonNumeric, Id.isValid(rubric.getCourseId()));
                     }

                     if (cellId != null && cellId.isSet()) {
                        RubricCell oldCell = oldCellIdToCellMap.get(cellId);
                        if (oldCell != null) {
                           if (!cell.hasSameContent(oldCell)) {
                              updateList.add(cell);
                           } else {
                              cellIdToCellMap.put(cell.getId(), cell);
                           }
                        } else {
                           cell.setId(Id.UNSET_ID);
                           createList.add(cell);
                        }
                     } else {
                        createList.add(cell);
                     }
                  }
               }
            }

            if (updateList != null && updateList.size() > 0) {
               Iterator<RubricCell> updateIterator = updateList.iterator();

               while (updateIterator.hasNext()) {
                  RubricCell cell = updateIterator.next();
                  cellPersister.persist(cell, con);
                  cellIdToCellMap.put(cell.getId(), cell);
               }

               changedGrid = true;
            }

            if (createList != null && createList.size() > 0) {
               Iterator<RubricCell> createIterator = createList.iterator();

               while (createIterator.hasNext()) {
                  RubricCell cell = createIterator.next();
                  cellPersister.persist(cell, con);
                  cellIdToCellMap.put(cell.getId(), cell);
               }

               changedGrid = true;
            }

            newRubricDefinition.setCellIdToCellMap(cellIdToCellMap);
            return changedGrid;
         } else {
            // Grid edits are allowed here, but an empty new cell map or a missing stored cell map
            // is treated as an invalid definition.
            throw new CreateRubricDefinitionException("Failed to create rubric with no valid cells.", "InvalidRubricCellNumber");
         }
      } else {
         return changedGrid;
      }
   }

   /**
    * Copies changes onto the current rubric object rather than saving the incoming one. Metadata
    * is always eligible; max value and type are copied only when the grid changed. Fields not
    * copied keep the values the current object holds, including a version adjusted earlier in this
    * update. Grid changes without permission are rejected up front. With no current definition the
    * rubric is loaded by id, and a missing rubric becomes RubricNoLongerExists. The rubric is
    * persisted only when metadata changed, the grid changed, or a version rollback must be saved.
    */
   private void updateRubricLevelData(RubricDefinition currentRubricDefinition, RubricDefinition newRubricDefinition, boolean allowGridChanges, boolean gridHasChanged, boolean resetVersion, Connection con) throws UpdateRubricDefinitionException, RubricNoLongerExistsException, ValidationException, PersistenceException {
      if (newRubricDefinition != null && newRubricDefinition.getRubric() != null) {
         if (!allowGridChanges && gridHasChanged) {
            throw new UpdateRubricDefinitionException("Failed to modify rubric grid and/or type because rubric is in use", "RubricHasLinks");
         }

         Rubric newRubric = newRubricDefinition.getRubric();
         Rubric currentRubric = null;
         if (currentRubricDefinition != null && currentRubricDefinition.getRubric() != null) {
            currentRubric = currentRubricDefinition.getRubric();
         } else {
            try {
               currentRubric = RubricDbLoader.Default.getInstance().loadById(newRubricDefinition.getRubric().getId(), con);
            } catch (KeyNotFoundException knfe) {
               throw new UpdateRubricDefinitionException(" Rubric not found for id = " + newRubricDefinition.getRubric().getId().toExternalString(), "RubricNoLongerExists", knfe);
            }
         }

         RubricDefinitionManager.checkRubricStatus(currentRubric);
         // An empty new title never counts as a change on its own. When other metadata differs,
         // however, the title is copied anyway, empty or not.
         boolean modifiedRubricMetadata = this.checkModifiedRubricMetadata(newRubric, currentRubric);
         if (modifiedRubricMetadata || gridHasChanged || resetVersion) {
            if (modifiedRubricMetadata) {
               currentRubric.setTitle(newRubric.getTitle());
               currentRubric.setDescription(newRubric.getDescription());
               currentRubric.setContactName(newRubric.getContactName());
               currentRubric.setKeywords(newRubric.getKeywords());
               currentRubric.setPublic(newRubric.getPublic());
               currentRubric.setStatus(newRubric.getStatus());
            }

            if (gridHasChanged) {
               currentRubric.setMaxValue(newRubricDefinition.getMaxValue());
               currentRubric.setType(newRubric.getType());
            }

            // A version rollback on its own leaves the modified date untouched.
            if (modifiedRubricMetadata || gridHasChanged) {
               currentRubric.setModifiedDate(Calendar.getInstance());
            }

            RubricDbPersister.Default.getInstance().persist(currentRubric, con);
         }
      } else {
         throw new UpdateRubricDefinitionException("Failed to save rubric level metadata", "InvalidRubric");
      }
   }

   /**
    * Returns false when either rubric is null. Otherwise Java precedence gives: (new title
    * non-empty and different) or any difference in keywords, description, contact name, public
    * flag or status. The comparisons call equals on the new rubric's values.
    */
   private boolean checkModifiedRubricMetadata(Rubric newRubric, Rubric currentRubric) {
      return newRubric == null || currentRubric == null ? false : newRubric.getTitle().length() > 0 && !newRubric.getTitle().equals(currentRubric.getTitle()) || !newRubric.getKeywords().equals(currentRubric.getKeywords()) || !newRubric.getDescription().equals(currentRubric.getDescription()) || !newRubric.getContactName().equals(currentRubric.getContactName()) || newRubric.getPublic() != currentRubric.getPublic() || !newRubric.getStatus().equals(currentRubric.getStatus());
   }

   /**
    * Chooses the state to compare against; if the new definition is null, the caller's copy is
    * returned unchanged. With no caller copy, the full definition is loaded from the database.
    * Otherwise the stored version is compared with the caller's, and any difference reloads the
    * full definition. Example: the caller holds version 4 and the database has 5, so the
    * definition is reloaded. Equal versions keep the caller's rows, columns and cells but refresh
    * the rubric record and its association and link counts. A missing rubric becomes
    * RubricNoLongerExists.
    */
   private RubricDefinition getCurrentDefinition(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition, Connection con) throws PersistenceException, UpdateRubricDefinitionException {
      RubricDefinition currentDefinition = oldRubricDefinition;
      if (newRubricDefinition != null) {
         Id rubricId = newRubricDefinition.getRubric().getId();

         try {
            RubricDefinitionFactory rubricDefinitionFactory = RubricDefinitionFactory.getInstance();
            if (oldRubricDefinition == null) {
               currentDefinition = rubricDefinitionFactory.getRubricDefinitionByRubricId(newRubricDefinition.getRubric().getId(), con);
            } else {
               int oldVersion = oldRubricDefinition.getRubric().getVersion();
               Rubric currentRubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
               int currentVersion = currentRubric.getVersion();
               if (oldVersion != currentVersion) {
                  currentDefinition = rubricDefinitionFactory.getRubricDefinitionByRubricId(newRubricDefinition.getRubric().getId(), con);
               } else {
                  // Mutates the caller's old definition object in place.
                  currentDefinition.setRubric(currentRubric);
                  currentDefinition.setRubricAssociationCount(rubricDefinitionFactory.getNumberOfRubricAssociations(rubricId, con));
                  currentDefinition.setRubricLinkCount(rubricDefinitionFactory.getNumberOfRubricLinks(rubricId, con));
               }
            }

            if (currentDefinition == null) {
               throw new UpdateRubricDefinitionException(" Rubric not found for id = " + rubricId.toExternalString(), "RubricNoLongerExists");
            }
         } catch (KeyNotFoundException knfe) {
            throw new UpdateRubricDefinitionException(" Rubric not found for id = " + rubricId.toExternalString(), "RubricNoLongerExists", knfe);
         }
      }

      return currentDefinition;
   }

   private void lockRubricUpdates(Rubric currentRubric, Connection con) throws ValidationException, PersistenceException {
      if (currentRubric != null) {
         // Written immediately, on the same connection as the grid writes that follow.
         currentRubric.setVersion(currentRubric.getVersion() + 1);
         RubricDbPersister.Default.getInstance().persist(currentRubric, con);
      }

   }

   /**
    * Only changes the object in memory. Example: with version 5 stored, the lock wrote 6, and an
    * unchanged grid brings the object back to 5. That value reaches the database only when
    * updateRubricLevelData persists it. Returns true exactly when this rollback was made.
    */
   private boolean updateRubricVersion(Rubric currentRubric, boolean gridHasChanged) {
      boolean modified = false;
      if (currentRubric != null && !gridHasChanged) {
         currentRubric.setVersion(currentRubric.getVersion() - 1);
         modified = true;
      }

      return modified;
   }

   /**
    * The copy result is held by the returned object and exposed through
    * CopyRubricTxn.getNewRubricDefinition after run.
    */
   public DatabaseTransaction getCopyRubricTxn(Id originalRubricId, Id newWorkContextId, Id newCreatorId, boolean link, boolean generateNewTitle) {
      return new RubricDefinitionHelper.CopyRubricTxn(originalRubricId, newWorkContextId, newCreatorId, link, generateNewTitle);
   }

   /**
    * The definition is mutated during run: rubric, rows, columns and cells receive ids and
    * positions, and its cell map is replaced.
    */
   public DatabaseTransaction getCreateRubricTxn(RubricDefinition definition) {
      return new RubricDefinitionHelper.CreateRubricTxn(definition);
   }

   /**
    * oldDefinition may be null, in which case the current definition is loaded from the database.
    * Otherwise it may be mutated in place when its version still matches the stored one.
    */
   public DatabaseTransaction getUpdateRubricTxn(RubricDefinition oldDefinition, RubricDefinition newDefinition, boolean updateGridOnly, boolean updateRubricLevelDataOnly) {
      return new RubricDefinitionHelper.UpdateRubricTxn(oldDefinition, newDefinition, updateGridOnly, updateRubricLevelDataOnly);
   }

   /**
    * An inner class, so run can reach the helper's private update logic and its import context.
    * The flags are fixed at construction.
    */
   protected class UpdateRubricTxn extends DatabaseTransaction {
      private final RubricDefinition _oldRubricDefinition;
      private final RubricDefinition _newRubricDefinition;
      private final boolean _updateGridOnly;
      private final boolean _updateRubricLevelDataOnly;

      public UpdateRubricTxn(RubricDefinition oldDefinition, RubricDefinition newDefinition, boolean updateGridOnly, boolean updateRubricLevelDataOnly) {
         super("update.rubric");
         this._oldRubricDefinition = oldDefinition;
         this._newRubricDefinition = newDefinition;
         this._updateGridOnly = updateGridOnly;
         this._updateRubricLevelDataOnly = updateRubricLevelDataOnly;
      }

      /**
       * FailedToCreateException and ValidationException from the update are rethrown as
       * PersistenceException, with the original as cause.
       */
      @Override
      public void run(Connection con) throws PersistenceException {
         try {
            RubricDefinitionHelper.this.updateRubric(this._oldRubricDefinition, this._newRubricDefinition, this._updateGridOnly, this._updateRubricLevelDataOnly, con);
         } catch (FailedToCreateException ftce) {
            throw new PersistenceException("Failed to create rubric definition during update.", ftce);
         } catch (ValidationException ve) {
            throw new PersistenceException("Validation error when updating rubric.", ve);
         }
      }
   }

   /**
    * Holds the definition to create; the same object is filled with ids during run.
    */
   protected class CreateRubricTxn extends DatabaseTransaction {
      private final RubricDefinition _newRubricDefinition;

      public CreateRubricTxn(RubricDefinition definition) {
         super("create.rubric");
         this._newRubricDefinition = definition;
      }

      /**
       * Creation failures and validation errors are wrapped in PersistenceException, with the
       * original as cause.
       */
      @Override
      public void run(Connection con) throws PersistenceException {
         try {
            RubricDefinitionHelper.this.createRubric(this._newRubricDefinition, con);
         } catch (CreateRubricDefinitionException crde) {
            throw new PersistenceException("Failed to create rubric definition.", crde);
         } catch (ValidationException ve) {
            throw new PersistenceException("Validation error when creating rubric.", ve);
         }
      }
   }

   /**
    * Unlike the other two transactions, this one keeps a result: the definition built and
    * persisted by copyRubric.
    */
   protected class CopyRubricTxn extends DatabaseTransaction {
      private final Id _originalRubricId;
      private final Id _newWorkContextId;
      private final Id _newCreatorId;
      private final boolean _link;
      private final boolean _generateTitle;
      /**
       * Null until run completes. It also stays null after run if the original id or creator id
       * was missing or unset.
       */
      private RubricDefinition _newRubricDefinition;

      public CopyRubricTxn(Id originalRubricId, Id newWorkContextId, Id newCreatorId, boolean link, boolean generateTitle) {
         super("copy.rubric.single.step");
         this._originalRubricId = originalRubricId;
         this._newWorkContextId = newWorkContextId;
         this._newCreatorId = newCreatorId;
         this._link = link;
         this._generateTitle = generateTitle;
      }

      /**
       * Failures are wrapped in PersistenceException whose message names the original rubric id.
       * RubricNoLongerExistsException gets its own message here.
       */
      @Override
      public void run(Connection con) throws PersistenceException {
         try {
            this._newRubricDefinition = RubricDefinitionHelper.this.copyRubric(this._originalRubricId, this._newWorkContextId, this._newCreatorId, this._link, this._generateTitle, con);
         } catch (CreateRubricDefinitionException crde) {
            throw new PersistenceException("Failed to copy rubric definition for rubric id = " + this._originalRubricId, crde);
         } catch (ValidationException ve) {
            throw new PersistenceException("Validation error when copying rubric id = " + this._originalRubricId, ve);
         } catch (RubricNoLongerExistsException rnlee) {
            throw new PersistenceException("Rubric no longer exists for rubric id = " + this._originalRubricId, rnlee);
         }
      }

      public RubricDefinition getNewRubricDefinition() {
         return this._newRubricDefinition;
      }
   }
}
