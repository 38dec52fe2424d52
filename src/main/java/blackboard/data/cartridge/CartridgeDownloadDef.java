package blackboard.data.cartridge;

import blackboard.data.IdentifiableDef;

/**
 * Created from {@link blackboard.data.cartridge.CartridgeDownload}.
 */
public interface CartridgeDownloadDef extends IdentifiableDef
{
  /**
   * The cartridge session id.
   */
  public static final String CARTRIDGE_SESSION_ID = "cartridgeSessionId";

  /**
   * Course table database id.
   */
  public static final String COURSE_ID = "courseId";

  /**
   * Information about the status of the row and the file download for the cartridge session.
   */
  public static final String DOWNLOAD_STATUS = "downloadStatus";

  /**
   * No description is given; the field maps to row_status and defaults to 0 in CartridgeDownload.
   */
  public static final String ROW_STATUS = "rowStatus";
}
