package blackboard.platform.rubric.common;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.Rubric.Type;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellDbPersister;
import blackboard.persist.rubric.RubricRowDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.RubricDefinitionFactory;
import blackboard.util.CompareUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Holds one rubric with its rows, columns and cells, reachable through two cell maps: one keyed by
 * row and column index, one keyed by row and column Id. Numeric values are derived from these, and
 * the normalize and denormalize passes write them back onto the cells and rows.
 */
public class RubricDefinition extends BaseRubricUsage implements Serializable
{

  /**
   * Serializable class
   */
  private static final long serialVersionUID = -3964024238495507953L;

  /**
   * Constant for the delimiter that is used as a prefix for the copy suffix.
   */
  public static final String COPY_SUFFIX_START_DELIMITER = " (";

  /**
   * Constant for the index from which the copy suffix starts.
   */
  public static final int COPY_SUFFIX_START_INDEX = 1;

  /**
   * Constant for the delimiter that is used as a postfix for the copy suffix.
   */
  public static final String COPY_SUFFIX_END_DELIMITER = ")";
  /**
   * Used as the equal-weighting value of each cell when computing the max value of a non-numeric rubric.
   */
  public static final int UNIT_WEIGHTING = 1;
  /**
   * Scale for DB percentage value.
   */
  public static final int CALCULATION_SCALE_VALUE = 7;
  public static final int DISPLAY_SCALE_VALUE = 2;
  private Rubric _rubric;

  private List<RubricRow> _rowList;
  private List<RubricColumn> _columnList;

  private Map<Integer, Map<Integer, RubricCell>> _rowIndexToColumnIndexToCellMap;
  private Map<Id, Map<Id, RubricCell>> _rowIdToColumnIdToCellMap;

  private Map<Id, RubricCell> _cellIdCellMap;
  // mapping of rubric properties to determine if they should be lazy loaded or not
  public static final int LAZYLOAD_ROWS = 0;

  public static final int LAZYLOAD_COLS = 1;
  public static final int LAZYLOAD_CELLS = 2;
  /**
   * Flags are indexed by LAZYLOAD_ROWS, LAZYLOAD_COLS and LAZYLOAD_CELLS. Their order matters:
   * loading a level also marks every lower index as loaded. The first two constructors leave all
   * flags false, so the getters return the fields exactly as they were passed in.
   */
  private boolean[] _lazyLoad = { false, false, false };
  private boolean onlyUseForMetadata = false;

  /**
   * Only the index-keyed cell map is set here. Id-based lookups return null until
   * setRowIdToColumnIdToCellMap is called.
   */
  public RubricDefinition(Rubric rubric, Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap, List<RubricRow> rowList,
      List<RubricColumn> columnList)
  {
    _rubric = rubric;
    _rowList = rowList;
    _columnList = columnList;
    _rowIndexToColumnIndexToCellMap = rowIndexToColumnIndexToCellMap;
  }

  public RubricDefinition(Rubric rubric, List<RubricRow> rowList, List<RubricColumn> columnList,
      Map<Id, Map<Id, RubricCell>> rowIdToColumnIdToCellMap)
  {
    _rubric = rubric;
    _rowList = rowList;
    _columnList = columnList;
    _rowIdToColumnIdToCellMap = rowIdToColumnIdToCellMap;
  }

  /**
   * Creates a definition whose rows, columns and cells are loaded lazily on first access when lazyLoad is set.
   * 
   * @param rubric
   * @param rowList
   * @param columnList
   * @param rowIdToColumnIdToCellMap
   * @param cellIdToCellMap 
   * @param lazyLoad
   */
  public RubricDefinition(Rubric rubric, List<RubricRow> rowList, List<RubricColumn> columnList,
      Map<Id, Map<Id, RubricCell>> rowIdToColumnIdToCellMap, Map<Id, RubricCell> cellIdToCellMap, boolean lazyLoad)
  {
    this(rubric, rowList, columnList, rowIdToColumnIdToCellMap);
    _cellIdCellMap = cellIdToCellMap;
    _lazyLoad[LAZYLOAD_ROWS] = lazyLoad;
    _lazyLoad[LAZYLOAD_COLS] = lazyLoad;
    _lazyLoad[LAZYLOAD_CELLS] = lazyLoad;
  }

  /**
   * Fills in the requested level through the factory, at most once per flag. A
   * PersistenceException is logged and not rethrown. The flags are still cleared afterwards, so a
   * failed load is never retried and the fields keep whatever the factory left in them.
   */
  private void initRowsColsCells(int index)
  {
    if (_lazyLoad[index])
    {
      try
      {

        RubricDefinitionFactory.getInstance().fillInRowsColumnsCells(RubricDefinition.this, index, null);

      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError(
            "Failed trying to fill in a rubric definition for rubric " + _rubric.getId().toExternalString() + "(" + _rubric.getTitle() + ")", e);
      }
      // This clears the flag at index and every flag below it. For example, LAZYLOAD_CELLS (2)
      // clears 2, 1 and 0, while LAZYLOAD_COLS (1) clears 1 and 0 but leaves cells pending.
      for (; index >= 0; index--)
      {
        _lazyLoad[index] = false;
      }
    }

  }

  /**
   * Get the rubric
   * 
   * @return the rubric
   */
  public Rubric getRubric()
  {
    return _rubric;
  }

  /**
   * Get the rubric type
   * 
   * @return the rubric type
   */
  public Rubric.Type getRubricType()
  {
    Rubric.Type rubricType = null;

    if (_rubric != null)
    {
      rubricType = _rubric.getType();
    }

    return rubricType;
  }

  /**
   * Sets the rubric
   * 
   * @param rubric the rubric
   */
  public void setRubric(Rubric rubric)
  {
    _rubric = rubric;
  }

  public void setRubricId(Id id)
  {
    if (_rubric == null)
    {
      _rubric = new Rubric();
    }
    _rubric.setId(id);
  }

  /**
   * Retrieve the row list
   * 
   * @return the row list
   */
  public List<RubricRow> getRowList()
  {
    initRowsColsCells(LAZYLOAD_ROWS);
    return _rowList;
  }

  /**
   * Sets the row list
   * 
   * @param rowList the row list
   */
  public void setRowList(List<RubricRow> rowList)
  {
    _rowList = rowList;
  }

  /**
   * Retrieve the column list
   * 
   * @return the column list
   */
  public List<RubricColumn> getColumnList()
  {
    initRowsColsCells(LAZYLOAD_COLS);
    return _columnList;
  }

  /**
   * Sets the column list
   * 
   * @param columnList the column list
   */
  public void setColumnList(List<RubricColumn> columnList)
  {
    _columnList = columnList;
  }

  /**
   * Sets the map that maps row IDs to column IDs
   * 
   * @param rowIdToColumnIdToCellMap the map that maps row IDs to column IDs
   */
  public void setRowIdToColumnIdToCellMap(Map<Id, Map<Id, RubricCell>> rowIdToColumnIdToCellMap)
  {
    _rowIdToColumnIdToCellMap = rowIdToColumnIdToCellMap;
  }

  /**
   * Retrieve the map that maps row IDs to column IDs
   * 
   * @return the map that maps row IDs to column IDs
   */
  public Map<Id, Map<Id, RubricCell>> getRowIdToColumnIdToCellMap()
  {
    initRowsColsCells(LAZYLOAD_CELLS);
    return _rowIdToColumnIdToCellMap;
  }

  public void setRowIndexToColumnIndexToCellMap(Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap)
  {
    _rowIndexToColumnIndexToCellMap = rowIndexToColumnIndexToCellMap;
  }

  /**
   * Unlike the Id-keyed getters, this one never triggers lazy loading.
   */
  public Map<Integer, Map<Integer, RubricCell>> getRowIndexToColumnIndexToCellMap()
  {
    return _rowIndexToColumnIndexToCellMap;
  }

  public void setCellIdToCellMap(Map<Id, RubricCell> cellIdCellMap)
  {
    _cellIdCellMap = cellIdCellMap;
  }

  public Map<Id, RubricCell> getCellIdToCellMap()
  {
    initRowsColsCells(LAZYLOAD_CELLS);
    return _cellIdCellMap;
  }

  /**
   * Method to get the rubric cell by row and column index.
   * 
   * @param rowIndex - <code>rowIndex</code> for the row in the rubric.
   * @param columnIndex - <code>columnIndex</code> for the column in the rubric.
   * @return <code>RubricCell</code>
   */
  public RubricCell getRubricCellByRowAndColumnIndex(int rowIndex, int columnIndex)
  {

    // When the index map has any entries, it is the only source used. A missing row or column
    // there returns null, with no fallback to the Id map.
    RubricCell result = null;

    // If we know someone has passed in a rubric cell index then check those indices to avoid
    // a potential select to retrieve columns and rows.

    if (_rowIndexToColumnIndexToCellMap != null && _rowIndexToColumnIndexToCellMap.size() > 0)
    {

      Map<Integer, RubricCell> subMap = _rowIndexToColumnIndexToCellMap.get(rowIndex);

      if (subMap != null && subMap.size() > 0)
      {

        result = subMap.get(columnIndex);

      }
    }
    else
    {
      // only worry about initializing the rows and columns lists.  Cells do not appear to be a variable here.
      initRowsColsCells(LAZYLOAD_COLS);

      // An index at or past the end of either list gives null.
      if (_rowList != null && _rowList.size() > rowIndex && _columnList != null && _columnList.size() > columnIndex)
      {

        RubricRow row = _rowList.get(rowIndex);
        RubricColumn column = _columnList.get(columnIndex);

        // A row or column without a set Id cannot be matched to a cell, so the result stays null.
        if (row != null && row.getId() != null && row.getId().isSet() && column != null && column.getId() != null && column.getId().isSet())
        {
          result = getRubricCellByRowAndColumnId(row.getId(), column.getId());
        }

      }

    }

    return result;

  }

  /**
   * Method to retrieve the rubric cell via the row and column ids.
   * 
   * @param rowId
   * @param columnId
   * 
   * @return the requested RubricCell
   */
  public RubricCell getRubricCellByRowAndColumnId(Id rowId, Id columnId)
  {

    RubricCell result = null;

    initRowsColsCells(LAZYLOAD_CELLS);
    if (_rowIdToColumnIdToCellMap != null && _rowIdToColumnIdToCellMap.size() > 0)
    {

      Map<Id, RubricCell> subMap = _rowIdToColumnIdToCellMap.get(rowId);

      if (subMap != null && subMap.size() > 0)
      {

        result = subMap.get(columnId);

      }
    }

    return result;
  }

  /**
   * Returns the max value for this rubric
   * 
   * @return Float
   */
  public Float getMaxValue()
  {
    // This recomputes the maximum on every call and writes it back into the rubric when it differs
    // from the stored value. Callers therefore mutate the rubric. The result is null when there is
    // no rubric or nothing to sum.
    Float currentMax = null;

    if (_rubric != null)
    {
      currentMax = _rubric.getMaxValue();
      Float newMax = calculateMaxValue();
      if (!CompareUtil.isEqual(currentMax, newMax))
      {
        _rubric.setMaxValue(newMax);
        currentMax = newMax;
      }
    }

    return currentMax;
  }

  /**
   * Calculates the sum of the max value in each row. For numeric type rubrics
   * This is the Cell's point value. For non numeric type rubrics this is the number of
   * columns (cells) in each row.
   * 
   * @return Float
   */
  private Float calculateMaxValue()
  {
    // The result is null, not zero, when no row contributes a value.
    Float sum = null;

    if (_rubric != null)
    {
      initRowsColsCells(LAZYLOAD_CELLS);
      if (_rubric.getType().equals(Rubric.Type.NUMERIC) || _rubric.getType().equals(Rubric.Type.NUMERIC_RANGE))
      {
        // this is a numeric rubric so we need to sum up largest points in each row.
        Map<?, ?> outerMap = null;

        // The Id-keyed map wins whenever it has entries. The index-keyed map is read only when the
        // Id map is null or empty.
        if (_rowIdToColumnIdToCellMap != null && _rowIdToColumnIdToCellMap.size() > 0)
        {
          outerMap = _rowIdToColumnIdToCellMap;
        }
        else if (_rowIndexToColumnIndexToCellMap != null && _rowIndexToColumnIndexToCellMap.size() > 0)
        {
          outerMap = _rowIndexToColumnIndexToCellMap;
        }

        if (outerMap != null)
        {
          Collection<?> cellMapsGroupByRows = outerMap.values();
          Iterator<?> it = cellMapsGroupByRows.iterator();
          while (it != null && it.hasNext())
          {
            Float maxValueInRow = null;
            Map<?, ?> cellMapInOneRow = (Map<?, ?>) it.next();
            if (cellMapInOneRow != null && cellMapInOneRow.size() > 0)
            {
              Collection<?> cells = cellMapInOneRow.values();
              Iterator<?> cellIt = cells.iterator();
              while (cellIt != null && cellIt.hasNext())
              {
                RubricCell cell = (RubricCell) cellIt.next();
                if (cell != null)
                {
                  Float numericPoints = null;
                  if (_rubric.getType().equals(Rubric.Type.NUMERIC) && cell.getNumericPoints() != null)
                  {
                    numericPoints = cell.getNumericPoints();
                  }
                  else if (_rubric.getType().equals(Rubric.Type.NUMERIC_RANGE) && cell.getEndPointRange() != null)
                  {
                    numericPoints = cell.getEndPointRange();
                  }

                  if (numericPoints != null)
                  {
                    // Each row contributes only its single largest value. For NUMERIC that is the
                    // points; for NUMERIC_RANGE it is the range end. Cells with neither value are
                    // ignored.
                    if (maxValueInRow == null || (maxValueInRow != null && numericPoints > maxValueInRow))
                    {
                      maxValueInRow = numericPoints;
                    }

                  }

                }

              }

            }

            // A row with no usable cell values adds nothing, and it does not turn a null sum into
            // zero.
            if (maxValueInRow != null)
            {
              if (sum == null)
              {
                sum = (float) 0.0;
              }
              sum = sum + maxValueInRow;
            }
          }
        }
      }
      else
      {
        // all other types just sum up the number of columns times the number of rows
        if (_rowList != null && _rowList.size() > 0 && _columnList != null && _columnList.size() > 0)
        {
          // Each cell counts UNIT_WEIGHTING. For example, 4 columns and 3 rows give 4 * 1 * 3 =
          // 12.0. An empty row or column list leaves the sum null.
          sum = (float) (_columnList.size() * UNIT_WEIGHTING)
              * _rowList.size();
        }
      }
    }
    return sum;
  }

  /**
   * Sets the work context id
   * 
   * @param workContextId the id of the work context
   */
  public void setWorkContextId(Id workContextId)
  {
    if (_rubric == null)
    {
      _rubric = new Rubric();
    }

    _rubric.setWorkContextId(workContextId);
  }

  /**
   * Sets the creator id
   * 
   * @param creatorId the id for the creator
   */
  public void setCreatorId(Id creatorId)
  {
    if (_rubric == null)
    {
      _rubric = new Rubric();
    }

    _rubric.setCreatorId(creatorId);
  }

  /**
   * Return whether or not the other definition has exactly the same rubric type as this definition.
   * 
   * @param otherDefinition the other rubric definition to compare with
   * @return a boolean indicating if the other rubric definition is the same rubric type of this rubric definition
   */
  public boolean hasSameRubricType(RubricDefinition otherDefinition)
  {
    boolean sameType = false;

    Rubric.Type thisType = getRubricType();
    Rubric.Type otherType = otherDefinition.getRubricType();

    if (thisType != null && otherType != null && thisType.equals(otherType))
    {
      sameType = true;
    }
    return sameType;
  }

  /**
   * Normalize all rubric values for a target point value. 
   */
  public void normalizeForTargetPointValue(Double submissionPoints)
  {
    // Fills in the weighted percentages and the points scaled to submissionPoints on every cell,
    // by rubric type. Cells with null values are set to 0 in memory. For NUMERIC types the
    // recomputed cell and row percentages are also persisted, through the denormalize pass.
    Rubric rubric = getRubric();
    if (rubric != null)
    {
      BigDecimal rubricPointsDecimal;
      // A stored max is used as it is. getMaxValue, which also updates the rubric, is used only
      // when none is stored.
      if (rubric.getMaxValue() == null)
      {
        rubricPointsDecimal = new BigDecimal(getMaxValue());
      }
      else
      {
        rubricPointsDecimal = new BigDecimal(rubric.getMaxValue());
      }

      // new BigDecimal(double) keeps the exact binary value of the double, not its shortest
      // decimal form.
      BigDecimal submissionPointsDecimal = new BigDecimal(submissionPoints);

      // For NUMERIC and NUMERIC_RANGE rubrics the row and cell percentages are first recomputed from the points,
      // so that the weights are based on the points of each cell.
      if (rubric.getType() == Type.NUMERIC || rubric.getType() == Type.NUMERIC_RANGE)
      {
        // The row percentage computed in the loop below is only read by the PERCENTAGE and
        // PERCENTAGE_RANGE branches. The NUMERIC branches divide by the rubric total instead.
        denormalizePercentageValues(rubric);
      }

      for (RubricRow row : getRowList())
      {
        BigDecimal rowPercentDecimal;
        if (row.getPercentage() == null)
        {
          // Treat missing percentages as 1/rows
          BigDecimal totalDecimal = new BigDecimal("1.0");
          totalDecimal = totalDecimal.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
          BigDecimal rowCountDecimal = new BigDecimal(Integer.valueOf(getRowList().size()));
          // divide(divisor, RoundingMode) keeps the dividend's scale of 7. For example, 3 rows
          // give 1.0000000 / 3 = 0.3333333.
          BigDecimal evenRowPercentDecimal = totalDecimal.divide(rowCountDecimal, RoundingMode.HALF_EVEN);
          rowPercentDecimal = evenRowPercentDecimal;
        }
        else
        {
          BigDecimal rowPercent = new BigDecimal(row.getPercentage().toString());
          BigDecimal hundredBD = new BigDecimal(100);
          // Dividing by 100 always terminates, so this exact divide cannot throw. For example, 25
          // becomes 0.25, then 0.2500000 after setScale.
          rowPercent = rowPercent.divide(hundredBD);
          rowPercent = rowPercent.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
          rowPercentDecimal = rowPercent;
        }
        Id rowId = row.getId();

        Map<Id, RubricCell> cellMap = getRowIdToColumnIdToCellMap().get(rowId);
        if (cellMap != null)
        {
          for (RubricCell cell : cellMap.values())
          {
            if (rubric.getType() == Type.NUMERIC)
            {
              if (cell.getNumericPoints() == null)
              {
                cell.setNumericPoints(new Float(0));
              }
              BigDecimal cellPointsDecimal = new BigDecimal(cell.getNumericPoints());
              // This scale sets the scale of the quotient below. Without it, the division would
              // round to the scale of the float's exact expansion.
              cellPointsDecimal = cellPointsDecimal.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);

              // divide cell points by rubric points rounded to DB Percentage value.
              BigDecimal weightedPercentResult;
              // A zero rubric total gives a weight of 0 instead of a division by zero.
              if (rubricPointsDecimal.floatValue() != 0)
              {
                // For example, 5 cell points over a 20 point rubric give 0.2500000. Against 50
                // submission points that becomes 12.50.
                weightedPercentResult = cellPointsDecimal.divide(rubricPointsDecimal, RoundingMode.HALF_EVEN);
              }
              else
              {
                weightedPercentResult = new BigDecimal(0);
              }
              cell.setWeightedPercent(weightedPercentResult);

              // Split calculation to be able to specify different rounding for intermediate and stored value.
              // For User display first decimal place will be used so rounding is OK.
              BigDecimal weightedPointResult = submissionPointsDecimal.multiply(weightedPercentResult);
              // This branch rounds HALF_UP. The other branches round HALF_EVEN.
              weightedPointResult = (weightedPointResult).setScale(DISPLAY_SCALE_VALUE, RoundingMode.HALF_UP);
              cell.setNormalizedNumericPoints(weightedPointResult);
            }
            else if (rubric.getType() == Type.PERCENTAGE)
            {
              if (cell.getPercentage() == null)
              {
                cell.setPercentage(0f);
              }
              // convert percentage to a decimal number 0-1 and round to DB Percentage value.
              BigDecimal cellPercentDecimal = new BigDecimal(cell.getPercentage().toString());
              BigDecimal hundredBD = new BigDecimal(100);
              cellPercentDecimal = cellPercentDecimal.divide(hundredBD);
              cellPercentDecimal = cellPercentDecimal.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
              // For example, a cell at 80% in a row at 25% gives 0.8000000 * 0.2500000 =
              // 0.2000000, which is 10.00 out of 50 points.
              BigDecimal weightedPercentResult = cellPercentDecimal.multiply(rowPercentDecimal);
              weightedPercentResult = weightedPercentResult.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
              cell.setWeightedPercent(weightedPercentResult);

              // Split calculation to be able to specify different rounding for intermediate and stored value.
              // For User display first decimal place will be used so rounding is OK.
              BigDecimal weightedPointResult = submissionPointsDecimal.multiply(weightedPercentResult);
              weightedPointResult = weightedPointResult.setScale(DISPLAY_SCALE_VALUE, RoundingMode.HALF_EVEN);
              cell.setNormalizedNumericPoints(weightedPointResult);
            }
            else if (rubric.getType() == Type.PERCENTAGE_RANGE)
            {
              if (cell.getPercentageMin() == null)
              {
                cell.setPercentageMin(new Float(0));
              }
              if (cell.getPercentageMax() == null)
              {
                cell.setPercentageMax(new Float(0));
              }

              // Convert floats to double precision values for calculation.
              // Rounding here is not required at this point as this is just displayed/compared.

              BigDecimal percentMin = new BigDecimal(cell.getPercentageMin());
              BigDecimal percentMax = new BigDecimal(cell.getPercentageMax());

              List<BigDecimal> weightedPercents = new ArrayList<BigDecimal>();
              List<BigDecimal> normalizedPoints = new ArrayList<BigDecimal>();
              BigDecimal range = percentMax.subtract(percentMin);
              // One step per whole unit of range, with at least one step. For example, 60 to 70
              // gives 10 steps of 1.0 and 11 entries (60 through 70). 0 to 2.5 gives 2 steps of
              // 1.25 and 3 entries.
              double steps = Math.floor(range.doubleValue());
              if (steps < 1)
              {
                steps = (double) 1;
              }
              BigDecimal stepSize = new BigDecimal(range.doubleValue() / steps);
              // The loop stops once the current value reaches max + step, compared at scale 7. For
              // 60 to 70 that bound is 71, so 70 is still included.
              BigDecimal tooFar = percentMax.add(stepSize); // subtract to compare which is less, add so we get the value at that point.
              // tooFar is used as a condition instead of incrementing by a step because of double precision issues.
              // If step is too small it will cause percentMin to equal percentMax without getting to tooFar first.
              for (boolean first = true; first || percentMin.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN).compareTo(
                  tooFar.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN)) < 0; percentMin =
                  new BigDecimal(percentMin.add(stepSize).doubleValue()))
              {
                // first forces at least one entry. When min equals max, the step is 0 and the
                // bound equals max, so exactly one entry is produced.
                first = false;
                // convert percentage to double precision decimal number 0-1 and round to DB Percentage value.
                BigDecimal cellPercentDecimal = new BigDecimal(percentMin.toString());
                cellPercentDecimal = cellPercentDecimal.divide(new BigDecimal(100));
                cellPercentDecimal = cellPercentDecimal.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
                BigDecimal weightedPercentResult = cellPercentDecimal.multiply(rowPercentDecimal);
                weightedPercentResult = weightedPercentResult.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
                weightedPercents.add(weightedPercentResult);

                // Split calculation to be able to specify different rounding for intermediate and stored value.
                // For User display first decimal place will be used so rounding is OK.
                BigDecimal weightedPointResult = submissionPointsDecimal.multiply(weightedPercentResult);
                weightedPointResult = weightedPointResult.setScale(DISPLAY_SCALE_VALUE, RoundingMode.HALF_EVEN);
                normalizedPoints.add(weightedPointResult);
              }
              cell.setWeightedPercentRange(weightedPercents);
              cell.setNormalizedPointRange(normalizedPoints);
            }
            else if (rubric.getType() == Type.NUMERIC_RANGE)
            {
              if (cell.getStartPointRange() == null)
              {
                cell.setStartPointRange(new Float(0));
              }
              if (cell.getEndPointRange() == null)
              {
                cell.setEndPointRange(new Float(0));
              }
              List<BigDecimal> normalizedPoints = new ArrayList<BigDecimal>();
              List<BigDecimal> weightedPercents = new ArrayList<BigDecimal>();

              // Convert floats to double precision values for calculation.
              // Rounding here is not required at this point as this is just displayed/compared.

              BigDecimal pointMin = new BigDecimal(cell.getStartPointRange());
              BigDecimal pointMax = new BigDecimal(cell.getEndPointRange());
              BigDecimal range = pointMax.subtract(pointMin);
              double steps = Math.floor(range.doubleValue());
              if (steps < 1)
              {
                steps = (double) 1;
              }
              BigDecimal stepSize = new BigDecimal(range.doubleValue() / steps);
              BigDecimal tooFar = pointMax.add(stepSize);// subtract to compare which is less, add so we get the value at that point.
              // tooFar is used as a condition instead of incrementing by a step because of double precision issues.
              // If step is too small it will cause pointMin to equal pointMax without getting to tooFar first.
              for (boolean first = true; first || pointMin.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN).compareTo(
                  tooFar.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN)) < 0; pointMin = pointMin.add(stepSize))
              {
                first = false;
                // Each point in the range is weighted against the rubric total, not the row. A
                // zero total gives weights of 0 for every step.
                BigDecimal cellPointDecimal = pointMin.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
                // divide cell points by rubric points rounded to DB Percentage value.
                BigDecimal weightedPercentResult;
                if (rubricPointsDecimal.floatValue() == 0)
                {
                  weightedPercentResult = BigDecimal.ZERO;
                }
                else
                {
                  weightedPercentResult = cellPointDecimal.divide(rubricPointsDecimal, RoundingMode.HALF_EVEN);
                }
                weightedPercents.add(weightedPercentResult);

                // Split calculation to be able to specify different rounding for intermediate and stored value.
                // For User display first decimal place will be used so rounding is OK.
                BigDecimal weightedPointResult = submissionPointsDecimal.multiply(weightedPercentResult);
                weightedPointResult = weightedPointResult.setScale(DISPLAY_SCALE_VALUE, RoundingMode.HALF_EVEN);
                normalizedPoints.add(weightedPointResult);
              }
              cell.setWeightedPercentRange(weightedPercents);
              cell.setNormalizedPointRange(normalizedPoints);
            }
          }
        }
      }
    }
  }

  /**
   * Denormalize the percentage values for the NUMERIC and NUMERIC RANGE rubric types.
   *
   * The max points of each row are determined, the cell percentages are computed relative to the row points
   * and the row percentages relative to the sum of the row points. Changed values are persisted.
   * 
   * @param rubric the rubric to be used
   */
  private void denormalizePercentageValues(Rubric rubric)
  {
    // Other rubric types have no points to derive percentages from, so nothing is changed or
    // persisted.
    if (rubric.getType() != Type.NUMERIC && rubric.getType() != Type.NUMERIC_RANGE)
    {
      return;
    }

    // Sum of the per-row maxima. It is the denominator for the row percentages below.
    BigDecimal rubricPoints = new BigDecimal(0);

    for (RubricRow row : getRowList())
    {
      Id rowId = row.getId();

      Map<Id, RubricCell> cellMap = getRowIdToColumnIdToCellMap().get(rowId);
      if (cellMap != null)
      {
        BigDecimal rowPoints = null;
        // Find the cell with max points within that row
        Float maxPoints = new Float(0);
        // The maximum starts at 0, so a row whose cells are all zero or negative gets 0 row
        // points. Every cell in that row then gets a percentage of 0.
        for (RubricCell cell : cellMap.values())
        {
          Float cellPoints;
          if (rubric.getType() == Type.NUMERIC)
          {
            cellPoints = cell.getNumericPoints();
          }
          else if (rubric.getType() == Type.NUMERIC_RANGE)
          {
            cellPoints = cell.getEndPointRange();
          }
          else
          {
            cellPoints = new Float(0);
          }
          if (cellPoints != null && cellPoints > maxPoints)
          {
            maxPoints = cellPoints;
          }
        }
        // Row points are set on the row object here but not persisted. Only rows whose percentage
        // changes are written below.
        row.setRowPoints(maxPoints);
        rubricPoints = rubricPoints.add(new BigDecimal(maxPoints));

        rowPoints = new BigDecimal(maxPoints);

        // update cell percentages as appropriate
        for (RubricCell cell : cellMap.values())
        {
          if (rubric.getType() == Type.NUMERIC)
          {
            Float numPoints = cell.getNumericPoints();
            if (numPoints == null)
            {
              numPoints = new Float(0);
            }
            BigDecimal cellPointsDecimal = new BigDecimal(numPoints);
            cellPointsDecimal = cellPointsDecimal.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);

            // divide cell points by row points rounded to DB Percentage value.
            float cellPercentFloat = 0f;
            if (maxPoints != 0)
            {
              // cellPercent = (cell.points / row.points) * 100
              BigDecimal cellPercent = cellPointsDecimal.divide(rowPoints, RoundingMode.HALF_EVEN);
              // For example, 3 cell points in a 4 point row give 0.7500000, stored as 75.0.
              cellPercentFloat = cellPercent.floatValue() * (float) 100;
            }
            // avoid overwriting new values if there is no substantial difference
            if (cell.getPercentage() == null || NumberUtils.compare(cell.getPercentage(), cellPercentFloat) != 0)
            {
              // Only cells whose float percentage differs exactly are written. A failed write is
              // logged, and the in-memory value stays changed.
              cell.setPercentage(cellPercentFloat);
              silentPersistCell(cell);
            }
          }
          else if (rubric.getType() == Type.NUMERIC_RANGE)
          {
            // calculate percentages from range points
            Float startPoint = cell.getStartPointRange();
            // percentage towards rubric/row total is calculated from range end point
            Float endPoint = cell.getEndPointRange();
            float startPercentFloat = 0f;
            float endPercentFloat = 0f;
            if (maxPoints != 0)
            {
              // startPercent = (startPoint / rowPoints) * 100
              BigDecimal startPercent = new BigDecimal(startPoint == null ? 0 : startPoint);
              startPercent = startPercent.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
              startPercent = startPercent.divide(rowPoints, RoundingMode.HALF_EVEN);
              // endPercent = (endPoint / rowPoints) * 100
              BigDecimal endPercent = new BigDecimal(endPoint == null ? 0 : endPoint);
              endPercent = endPercent.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
              endPercent = endPercent.divide(rowPoints, RoundingMode.HALF_EVEN);
              startPercentFloat = startPercent.floatValue() * (float) 100;
              endPercentFloat = endPercent.floatValue() * (float) 100;
            }
            // avoid overwriting new values if there is no substantial difference
            Float origMin = cell.getPercentageMin();
            Float origMax = cell.getPercentageMax();
            Float origPercent = cell.getPercentage();
            // Any null among the three stored values forces a rewrite of all three.
            if (origMin == null || origMax == null || origPercent == null || 
                NumberUtils.compare(origMin, startPercentFloat) != 0 ||
                NumberUtils.compare(origMax, endPercentFloat) != 0 ||
                NumberUtils.compare(origPercent, endPercentFloat) != 0 ) 
            {
              cell.setPercentageMin(startPercentFloat);
              cell.setPercentageMax(endPercentFloat);
              // The single percentage of a range cell always equals its end percentage.
              cell.setPercentage(endPercentFloat);
              silentPersistCell(cell);
            }
          }
        }
      }
    }
    // recalculate row percents
    for (RubricRow row : getRowList())
    {
      // rowPercent = (row.points / rubric.points) * 100
      BigDecimal rowPercentFloat = new BigDecimal(BigDecimal.ZERO.toString());
      // With a zero rubric total, every row percentage becomes 0.
      if (rubricPoints.compareTo(BigDecimal.ZERO) != 0)
      {
        BigDecimal rowPercent = new BigDecimal(row.getRowPoints());
        rowPercent = rowPercent.setScale(CALCULATION_SCALE_VALUE, RoundingMode.HALF_EVEN);
        rowPercent = rowPercent.divide(rubricPoints, RoundingMode.HALF_EVEN);
        // For example, rows of 5 and 15 points give 5 / 20 = 0.2500000, which becomes 25.00000
        // after moving the point.
        rowPercentFloat = rowPercent.movePointRight(2);
      }
      Float origPercent = row.getPercentage();
      // compareTo ignores scale, so a float 25.0 matches 25.00000. A float that cannot hold the
      // decimal exactly never matches, and that row is written every time.
      if (origPercent != null && new BigDecimal(origPercent).compareTo(rowPercentFloat) == 0)
      {
        // percent did not change, no need to update it
        continue;
      }
      row.setPercentage(rowPercentFloat.floatValue());
      silentPersistRow(row);
    }
  }

  /**
   * Persistence and validation failures are logged and swallowed. The caller keeps running with
   * the in-memory value, whether or not it was stored.
   */
  private void silentPersistCell(RubricCell cell)
  {
    try
    {
      RubricCellDbPersister.Default.getInstance().persist(cell);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Failed to update rubric cell", e);
    }
    catch (ValidationException e)
    {
      LogServiceFactory.getInstance().logError("Failed to update rubric cell", e);
    }
  }

  private void silentPersistRow(RubricRow row)
  {
    try
    {
      RubricRowDbPersister.Default.getInstance().persist(row);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Failed to update rubric row", e);
    }
    catch (ValidationException e)
    {
      LogServiceFactory.getInstance().logError("Failed to update rubric row", e);
    }
  }

  /**
   * @param onlyUseForMetadata the onlyUseForMetadata to set
   */
  public void setOnlyUseForMetadata(boolean onlyUseForMetadata)
  {
    this.onlyUseForMetadata = onlyUseForMetadata;
  }

  /**
   * @return the onlyUseForMetadata
   */
  public boolean isOnlyUseForMetadata()
  {
    return onlyUseForMetadata;
  }

}
