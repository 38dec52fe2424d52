/*
 * Holds one user's evidence area and lets it be placed on a portfolio page. As
 * PortfolioPageContent it builds a PortfolioEvidenceArea link that points back to this object and
 * names the database map for that link. Its portfolio state comes from its fields: it is live
 * while it has no parent, and its version date is its submitted date. The owning User is loaded
 * lazily from _userId and cached in a transient field. unpersistedShallowCopy copies the content
 * so a new instance can be saved with it.
 */
package blackboard.platform.evidencearea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPageContent;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.PortfolioEvidenceAreaDbMap;

import java.io.Serializable;
import java.util.Calendar;

public class EvidenceArea implements Identifiable, PortfolioPageContent, Serializable
{

  /**
   * Fixed so that instances serialized with this class still deserialize while its fields stay
   * compatible.
   */
  private static final long serialVersionUID = 5629279176718471318L;

  /**
   * Data type for evidence areas.
   */
  public final static DataType DATA_TYPE = new DataType(EvidenceArea.class);

  /**
   * Evidence area ID
   */
  private Id _id = Id.UNSET_ID;
  
  /**
   * Date evidence area created
   */
  private Calendar _createdDate;

  /**
   * Last modified date of evidence area
   */
  private Calendar _modifiedDate;

  /**
   * Evidence area template id
   */
  private Id _evidenceAreaTemplateId = Id.UNSET_ID;

  /**
   * Users id
   */
  private Id _userId = Id.UNSET_ID;
  
  /**
   * Parent evidence area id.  When a Portfolio page is live,
   * the evidence area will not have a parent.
   */
  private Id _parentId = Id.UNSET_ID;
    
  /**
   * Live response id (Portfolio Page)
   */
  private Id _responseId = Id.UNSET_ID;
  
  /**
   * Evidence area title
   */
  private String _title;
  
  /**
   * Evidence area description
   */
  private String _description;
   
  
  /**
   * Submitted comments
   */
  private String _submissionComment;
  
  /**
   * Reflection text
   */
  private FormattedText _reflection;
  
  
  /**
   * Evidence has been submitted
   */
  private boolean _submitted;
  
  /**
   * Date that it was submitted.  If it hasn't been submitted, this will be null.
   */
  private Calendar _submittedDate;
  
  
  /**
   * Transient, so it is not serialized; after deserialization it is null and getUser reloads it
   * from _userId.
   */
  private transient User _user;

  //
  // Tags Menu related variables
  //
  
  private String _tagstatusstyle = null;
  private String _tagstatusbuild = null;
  private String _tagstatusreflect = null;
  private String _tagstatussettings = null;
  
  private boolean _instantEvalInd = false;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Stays Id.UNSET_ID until a caller sets it.
   */
  public Id getResponseId()
  {
    return _responseId;
  }

  public void setResponseId(Id responseId)
  {
    _responseId = responseId;
  }

  public Id getParentId()
  {
    return _parentId;
  }

  /**
   * Setting a set id here makes isLive return false; setting null or an unset id makes it return
   * true.
   */
  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  @Override
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public String getSubmissionComment()
  {
    return _submissionComment;
  }

  public void setSubmissionComment(String submissionComment)
  {
    _submissionComment = submissionComment;
  }

  public FormattedText getReflection()
  {
    return _reflection;
  }

  public void setReflection(FormattedText reflection)
  {
    _reflection = reflection;
  }

  @Override
  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }

  public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
  {
    _evidenceAreaTemplateId = evidenceAreaTemplateId;
  }
  

  @Override
  public Id getId()
  {
    return _id;
  }

  @Override
  public void setId(Id id)
  {
    _id = id;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id usersId)
  {
    _userId = usersId;
  }
  
  /**
   * Loads the owner on first use and caches it; later calls return the cached User without a
   * database call.
   */
  public User getUser()
  {
    // An invalid or unset _userId skips the load, so getUser returns null or whatever setUser
    // stored.
    if (_user == null && Id.isValidPkId(_userId))
    {
      try
      {
        // On a PersistenceException the error is only logged and _user stays null, so the next
        // call tries the load again.
        _user = UserDbLoader.Default.getInstance().loadById(_userId);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Error retrieving user", e);
      }
    }
    return _user;
  }
  
  public void setUser(User user)
  {
    _user = user;
  }

  
  @Override
  public String getTypeLabel()
  {
    // Looked up in the "portfolio" bundle on every call; the label is not cached in this object.
    return BundleManagerFactory.getInstance().getBundle("portfolio").getString("ea.type_label");
  }



  /**
   * Builds an unsaved link and sets both the object and its id; if this area has not been saved
   * yet, the link gets Id.UNSET_ID as its evidence area id.
   */
  @Override
  public PortfolioPageContentLink createPortfolioPageContentLink(Id portfolioPageId, int displayOrder)
  {
    PortfolioEvidenceArea pea = new PortfolioEvidenceArea();
    pea.setPortfolioPageId(portfolioPageId);
    pea.setDisplayOrder(displayOrder);
    pea.setEvidenceArea(this);
    pea.setEvidenceAreaId(this.getId());
    return pea;
  }

  @Override
  public DbObjectMap getPortfolioPageContentMapping()
  {
    // Returns the shared map for PortfolioEvidenceArea rows, not a map for this class.
    return PortfolioEvidenceAreaDbMap.MAP;
  }


  public boolean isSubmitted()
  {
    return _submitted;
  }

  public void setSubmitted(boolean submitted)
  {
    _submitted = submitted;
  }

  public Calendar getSubmittedDate()
  {
    return _submittedDate;
  }

  public void setSubmittedDate(Calendar date)
  {
    _submittedDate = date;
  }

  @Override
  public boolean isLive()
  {
    // A new instance starts with _parentId = Id.UNSET_ID, so it counts as live until a set parent
    // id is assigned.
    return (_parentId == null || !_parentId.isSet());
  }

  @Override
  public Calendar getVersionDate()
  {
    // Null while the area is not submitted, so callers must handle a missing version date.
    return getSubmittedDate();
  }

  public boolean getInstantEvalInd()
  {
    return _instantEvalInd;
  }

  public void setInstantEvalInd(boolean instantEvalInd)
  {
    this._instantEvalInd = instantEvalInd;
  }
  
  public String getTagStatusStyle()
  {
    return _tagstatusstyle;
  }

  public void setTagStatusStyle(String tagstatusstyle)
  {
    _tagstatusstyle = tagstatusstyle;
  }

  public String getTagStatusBuild()
  {
    return _tagstatusbuild;
  }

  public void setTagStatusBuild(String tagstatusbuild)
  {
    _tagstatusbuild = tagstatusbuild;
  }

  public String getTagStatusReflect()
  {
    return _tagstatusreflect;
  }

  public void setTagStatusReflect(String tagstatusreflect)
  {
    _tagstatusreflect = tagstatusreflect;
  }
  
  public String getTagStatusSettings()
  {
    return _tagstatussettings;
  }

  public void setTagStatusSettings(String tagstatussettings)
  {
    _tagstatussettings = tagstatussettings;
  }

  /**
   * Make an unpersisted copy of this EvidenceArea instance, so that a new persisted instance can be
   * created with the same content. The id and the created and modified dates are not copied; the
   * reflection is copied into a new FormattedText.
   * @return EvidenceArea instance
   */
  public EvidenceArea unpersistedShallowCopy()
  {
    // The new instance keeps Id.UNSET_ID and null created and modified dates; _instantEvalInd and
    // the tag status fields stay at their defaults.
    EvidenceArea target = new EvidenceArea();
    target._title = _title;
    target._description = _description;
    target._evidenceAreaTemplateId = _evidenceAreaTemplateId;
    target._parentId = _parentId;
    target._responseId = _responseId;
    target._userId = _userId;
    // The cached User is shared by reference with the copy.
    target._user = _user;
    // A new FormattedText is made only when a reflection exists, so the copy does not share that
    // object; a null reflection stays null.
    if (_reflection != null)
      target._reflection = new FormattedText(_reflection.getText(), _reflection.getType());
    target._submitted = _submitted;
    target._submissionComment = _submissionComment;
    // The same Calendar object is shared, so changing it in place changes the submitted date of
    // both instances.
    target._submittedDate = _submittedDate;
    return target;
  }
  
}
