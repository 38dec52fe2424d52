package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;

import java.sql.Connection;

/**
 * Content population information for a portfolio page; this object represents
 * the link between a portfolio page and a content area.
 *
 * @see blackboard.platform.portfolio.PortfolioPage
 */
public class PortfolioContentArea
  implements Identifiable, PortfolioPageContentLink
{
  // DataType
  public static final DataType DATA_TYPE = new DataType(PortfolioContentArea.class);

  // Value Members
  private Id _id = Id.UNSET_ID;
  /**
   * An unset id means the link is not yet tied to a page or a content area.
   */
  private Id _portfolioPageId = Id.UNSET_ID;
  private Id _contentAreaId = Id.UNSET_ID;
  /**
   * Ordering position within the page; defaults to 0.
   */
  private int _displayOrder = 0;
  private ContentArea _contentArea;

  /**
   * Returns the data type of the PortfolioContentArea object.
   *
   * @return an instance of the <code>DataType</code> class
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Returns the Id of the PortfolioContentArea object.
   *
   * @return the id of the PortfolioContentArea object
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * Sets the id of the PortfolioContentArea object in the bean.
   *
   * @param id the id of the PortfolioContentArea object
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Returns the Id of the content area.
   *
   * @return the Id of the content area
   */
  public Id getContentAreaId()
  {
    return _contentAreaId;
  }

  /**
   * Sets the content area id in the bean.
   *
   * @param contentAreaId the id of the content area
   */
  public void setContentAreaId(Id contentAreaId)
  {
    _contentAreaId = contentAreaId;
  }

  /**
   * Returns the position of this content area in the portfolio structure in the
   * portfolio page.
   *
   * @return the display order (position) of this content area
   */
  public int getDisplayOrder()
  {
    return _displayOrder;
  }

  /**
   * Sets the display order of the content area in the portfolio structure.
   *
   * @param displayOrder the display order of this content area
   */
  public void setDisplayOrder(int displayOrder)
  {
    _displayOrder = displayOrder;
  }

  /**
   * Returns true; this link can always be deleted.
   * @return true.
   */
  public boolean getDeletable()
  {
    return true;
  }

  /**
   * Sets deletable. Placeholder: This method has no effect.
   *
   * @param deletable unused
   */
  public void setDeletable(boolean deletable)
  {

  }

  /**
   * Returns the id of the portfolio page that contains this content area.
   *
   * @return the id of the portfolio page that contains this content area
   */
  public Id getPortfolioPageId()
  {
    return _portfolioPageId;
  }

  /**
   * Sets the id of the portfolio page that contains this content area.
   *
   * @param portfolioPageId the id of the portfolio page that contains this content area
   */
  public void setPortfolioPageId(Id portfolioPageId)
  {
    _portfolioPageId = portfolioPageId;
  }

  public ContentArea getContentArea()
  {
    return _contentArea;
  }

  /**
   * The content area id is taken from the object only when that id is non-null and set; otherwise
   * the earlier _contentAreaId is kept, which can leave the two out of step.
   */
  public void setContentArea(ContentArea contentArea)
  {
    _contentArea = contentArea;
    if (_contentArea != null)
    {
      Id caId = _contentArea.getId();
      if (caId != null && caId.isSet())
      {
        setContentAreaId(caId);
      }
    }
  }

  //
  // PortfolioPageContentLink implementation.
  //

  public Id getPortfolioPageContentId()
  {
    // The linked content for this kind of link is the content area, so its id is returned.
    return _contentAreaId;
  }

  /**
   * Requires setContentArea to have been called first; an id alone is not enough, and a missing
   * object throws IllegalStateException.
   */
  public PortfolioPageContent getPortfolioPageContent()
  {
    if (_contentArea == null)
    {
      throw new IllegalStateException();
    }
    return _contentArea;
  }

  /**
   * Copies the attached ContentArea on the given connection; the result is a new object and this
   * link is left unchanged.
   */
  public PortfolioPageContent copy(Connection con)
    throws PersistenceException, ValidationException
  {
    ContentAreaDbPersister persister = ContentAreaDbPersister.Default.getInstance();
    return persister.copy(_contentArea, con);
  }

  /**
   * Liveness comes from the attached content area, and it throws if none has been attached.
   */
  public boolean isLive()
  {
    if (_contentArea == null)
    {
      throw new IllegalStateException();
    }
    return _contentArea.isLive();
  }
}
