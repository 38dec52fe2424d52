/*
 * Records cartridge downloads for courses through CartridgeDownloadDAO. importCartridge stores a
 * new Pending record for a cartridge session key. The two bulk methods load every record of a
 * course and persist each one again with a new status, Pending or Hidden.
 */
package blackboard.platform.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.Id;
import blackboard.persist.cartridge.CartridgeDownloadDAO;

import java.util.List;

public final class CartridgeDownloadManager
{

  /**
   * Each call builds a new manager, and since it has no fields the instances are interchangeable.
   */
  public static CartridgeDownloadManager getInstance()
  {
    return new CartridgeDownloadManager();
  }

  private CartridgeDownloadManager()
  {
    // do nothing
  }

  public void resetCourseImports(Id courseId)
  {
    CartridgeDownloadDAO dao = CartridgeDownloadDAO.getInstance();
    List<CartridgeDownload> cartDownloads = dao.loadByCourseId(courseId);
    // A course with no records gives an empty list and nothing is persisted; otherwise each record
    // is saved by its own persist call.
    for (CartridgeDownload cartDownload : cartDownloads)
    {
      cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Pending);
      dao.persist(cartDownload);
    }
  }

  public void hideCourseImports(Id courseId)
  {
    CartridgeDownloadDAO dao = CartridgeDownloadDAO.getInstance();
    List<CartridgeDownload> cartDownloads = dao.loadByCourseId(courseId);
    for (CartridgeDownload cartDownload : cartDownloads)
    {
      cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Hidden);
      dao.persist(cartDownload);
    }
  }

  public void importCartridge(String cartridgeSessionKey, Id courseId)
  {
    CartridgeDownloadDAO cartridgeDownloadDAO = CartridgeDownloadDAO.getInstance();
    CartridgeDownload cartDownload = new CartridgeDownload();

    cartDownload.setCartridgeSessionId(cartridgeSessionKey);

    // A null course id leaves the record's course unset instead of passing null to the setter.
    if (null != courseId)
    {
      cartDownload.setCourseId(courseId);
    }

    cartDownload.setDownloadStatus(CartridgeDownload.DownloadStatus.Pending);

    cartridgeDownloadDAO.persist(cartDownload);
  }
}
