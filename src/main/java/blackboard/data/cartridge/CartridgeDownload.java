/*
 * Persistent record mapped to the cartridge_download table that ties one course to a cartridge
 * session id and tracks the state of that session's file download. Each field maps to a column
 * through its annotation, and plain getters and setters read and write the fields with no checks.
 */
package blackboard.data.cartridge;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 *  Table linking courses to cartridge sessions that contain the course.
 *
 */

@Table("cartridge_download")
public class CartridgeDownload extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CartridgeDownload.class);
  
  public enum DownloadStatus
  {
    Pending,
    InProgress,
    Complete,
    FailedRetry,
    FailedDoNotRetry,
    FailedFatal,
    ProcessingCartridge,  // Cartridge Session - set when the session is being processed (i.e. this row exists, but no file download is required)
    HackFor7,             // placeholder values
    HackFor8,
    HackFor9,
    Hidden,  // Cartridge Session - excluded from further processing
  };
  
  /**
   * The def names on these columns match the constants in CartridgeDownloadDef, so renaming one
   * means renaming the other; RefersTo ties this id to a Course row.
   */
  @Column(value="crsmain_pk1", def="courseId")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value="row_status", def="rowStatus")
  private int _rowStatus = 0;
  
  @Column(value="cartrg_session_id", def="cartridgeSessionId")
  private String _cartridgeSessionId;
  
	/**
	 * A new record starts as Pending, with row status 0, so it needs no status set before first
	 * use.
	 */
	@Column(value="download_status", def="downloadStatus")
  private DownloadStatus _downloadStatus = DownloadStatus.Pending;
  
  public Id getCourseId() {
  	return _courseId;
  }

  public void setCourseId(Id courseId) {
  	_courseId = courseId;
  }

  public int getRowStatus() {
  	return _rowStatus;
  }

  public void setRowStatus(int rowStatus) {
  	_rowStatus = rowStatus;
  }

  public String getCartridgeSessionId() {
  	return _cartridgeSessionId;
  }

  public void setCartridgeSessionId(String cartridgeSessionId) {
  	_cartridgeSessionId = cartridgeSessionId;
  }

  public DownloadStatus getDownloadStatus() {
  	return _downloadStatus;
  }

  public void setDownloadStatus(DownloadStatus downloadStatus) {
  	_downloadStatus = downloadStatus;
  }
}
