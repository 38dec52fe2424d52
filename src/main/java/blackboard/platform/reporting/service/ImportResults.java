package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportPackage;

/**
 * Contains data about the results of a report package import.
 * 
 *
 */
public class ImportResults {

  /**
   * Counts are stored exactly as given with no checks; their totals are not required to match the
   * package contents.
   */
  private ReportPackage _package;
  private int _numberUpdated   = 0;
  private int _numberDiscarded = 0;
  private int _numberCreated   = 0;
  
  /**
   * Constructor.
   * 
   * @param pkg
   * @param created
   * @param updated
   * @param discarded
   */
  public ImportResults(ReportPackage pkg, int created, int updated, int discarded) {
    _package = pkg;
    _numberCreated   = created;
    _numberUpdated   = updated;
    _numberDiscarded = discarded;
  }
  
  public ReportPackage getPackage() {
    return _package;
  }
  
  public int getNumberCreated() {
    return _numberCreated;
  }
  
  public int getNumberUpdated() {
    return _numberUpdated;
  }
  
  public int getNumberDiscarded() {
    return _numberDiscarded;
  }
}
