package blackboard.data;

/**
 * Interface: SequenceMapData
 * 
 *
 */
public interface SequenceMapData
{
  /**
   * Used to set the associated SequenceMapFilter style name.
   * 
   * @param tagStatusStyle
   */
  public void setTagStatusStyle(String tagStatusStyle);

  /**
   * Used to retrieve the associated SequenceMapFilter style name.
   * 
   * @return String
   */
  public String getTagStatusStyle();

  /**
   * Used to set the status of "Build" in the SequenceMap and SequenceMapFilter.
   * 
   * @param tagStatusBuild
   *          The value of tagStatusBuild
   */
  public void setTagStatusBuild(String tagStatusBuild);

  /**
   * Used to get the value of the "Build" status in the SequenceMap and SequenceMapFilter.
   * 
   * @return String The value of tagStatusBuild
   */
  public String getTagStatusBuild();

  /**
   * Used to set the status of "Benchmark" in the SequenceMap and SequenceMapFilter.
   * 
   * @param tagStatusBenchmark
   *          The value of tagStatusBenchmark
   */
  public void setTagStatusBenchmark(String tagStatusBenchmark);

  /**
   * Used to get the value of the "Benchmark" status in the SequenceMap and SequenceMapFilter.
   * 
   * @return String The value of tagStatusBenchmark
   */
  public String getTagStatusBenchmark();

  /**
   * Used to set the status of "Rubric" in the SequenceMap and SequenceMapFilter.
   * 
   * @param tagStatusRubric
   *          The value of tagStatusRubric
   */
  public void setTagStatusRubric(String tagStatusRubric);

  /**
   * Used to get the value of the "Rubric" status in the SequenceMap and SequenceMapFilter.
   * 
   * @return String The value of tagStatusRubric
   */
  public String getTagStatusRubric();

  /**
   * Used to set the status of "Settings" in the SequenceMap and SequenceMapFilter.
   * 
   * @param tagStatusSettings
   *          The value of tagStatusSettings
   */
  public void setTagStatusSettings(String tagStatusSettings);

  /**
   * Used to get the value of the "Settings" status in the SequenceMap and SequenceMapFilter.
   * 
   * @return String The value of tagStatusSettings
   */
  public String getTagStatusSettings();
}
