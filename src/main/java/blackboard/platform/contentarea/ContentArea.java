package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.AbstractPortfolioPageContent;
import blackboard.platform.portfolio.service.impl.PortfolioContentAreaDbMap;

import java.util.Calendar;

/**
 * Content area that can be placed on portfolio pages; identity and persistence type come from
 * DATA_TYPE.
 */
public class ContentArea extends AbstractPortfolioPageContent implements Identifiable {
    public static final DataType DATA_TYPE = new DataType(ContentArea.class);

    /**
     * Ids start as UNSET_ID rather than null, so callers can test isSet() before the object is
     * saved.
     */
    private blackboard.persist.Id _id = blackboard.persist.Id.UNSET_ID;

    private blackboard.persist.Id _userId = blackboard.persist.Id.UNSET_ID;

    /**
     * An unset parent id marks a live content area; a set one points at the area this one was
     * taken from.
     */
    private blackboard.persist.Id _parentId = blackboard.persist.Id.UNSET_ID;

    private Calendar _createdDate;

    private Calendar _modifiedDate;

    private String _title;

    private String _description;

    private FormattedText _text = null;

    private boolean _frozen = false;

    private String _tagstatusstyle = null;

    private String _tagstatusbuild = null;

    private String _tagstatusreflect = null;

    private String _tagstatussettings = null;


    /**
     * {inheritDoc}
     */
    public DataType getDataType() {
        return DATA_TYPE;
    }

    /**
     * @return the _text
     */
    public FormattedText getText() {
        return _text;
    }

    /**
     * @param text
     */
    public void setText(FormattedText text) {
        _text = text;
    }

    /**
     * @return created date
     */
    public Calendar getCreatedDate() {
        return _createdDate;
    }

    /**
     * @param createdDate
     */
    public void setCreatedDate(Calendar createdDate) {
        _createdDate = createdDate;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * @param desc
     */
    public void setDescription(String desc) {
        _description = desc;
    }

    /**
     * @return frozen flag
     */
    public boolean isFrozen() {
        return _frozen;
    }

    /**
     * @param frozen
     */
    public void setFrozen(boolean frozen) {
        _frozen = frozen;
    }

    /**
     * @return if this is a "live" content area, i.e. no parent id is set
     */
    public boolean isLive() {
        // Null is handled as well as an unset id, because setParentId accepts null.
        return _parentId == null || !_parentId.isSet();
    }
    
    /**
     * Parent content area id. Unset for a live content area.
     *
     * @return parent content area id
     */
    public Id getParentId() {
        return _parentId;
    }

    /**
     * set the parent id
     * @param parentId
     */
    public void setParentId(Id parentId) {
        _parentId = parentId;
    }

    public Id getId() {
        return _id;
    }

    public void setId(Id id) {
        _id = id;
    }

    public Calendar getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Calendar modDate) {
        _modifiedDate = modDate;
    }

    /**
     * The version date is the creation date, so changing the modified date does not change it.
     */
    public Calendar getVersionDate() {
        return this.getCreatedDate();
    }

    public Id getUserId() {
        return _userId;
    }

    public void setUserId(Id ownerId) {
        _userId = ownerId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTypeLabel() {
        // Looks up the label in the "portfolio" bundle on each call, so it follows the current
        // locale.
        return BundleManagerFactory.getInstance().getBundle("portfolio").getString("ca.type_label");
    }

    /**
     * Returns the status of this module
     * @return The module's status
     */
    public String getTagStatusStyle() {
      return _tagstatusstyle;
    }

    /**
     * Sets the status of this module
     * @param tagstatusstyle The module's status
     */
    public void setTagStatusStyle(String tagstatusstyle) {
      _tagstatusstyle = tagstatusstyle;
    }
    /**
     * Returns the status of this module
     * @return The module's status
     */
    public String getTagStatusBuild() {
      return _tagstatusbuild;
    }

    /**
     * Sets the status of this module
     * @param tagstatusbuild The module's status
     */
    public void setTagStatusBuild(String tagstatusbuild) {
      _tagstatusbuild = tagstatusbuild;
    }
    /**
     * Returns the status of this module
     * @return The module's status
     */
    public String getTagStatusReflect() {
      return _tagstatusreflect;
    }

    /**
     * Sets the status of this module
     * @param tagstatusreflect The module's status
     */
    public void setTagStatusReflect(String tagstatusreflect) {
      _tagstatusreflect = tagstatusreflect;
    }
    /**
     * Returns the status of this module
     * @return The module's status
     */
    public String getTagStatusSettings() {
      return _tagstatussettings;
    }

    /**
     * Sets the status of this module
     * @param tagstatussettings The module's status
     */
    public void setTagStatusSettings(String tagstatussettings) {
      _tagstatussettings = tagstatussettings;
    }


    // //////////////////////////////////////////////////////////////////////
    // Methods inherited from AbstractPortfolioPageContent
    // //////////////////////////////////////////////////////////////////////

    public PortfolioPageContentLink createPortfolioPageContentLink(blackboard.persist.Id portfolioPageId, int displayOrder) {
        // Builds a new, unsaved link each time it is called; the caller is responsible for
        // persisting it.
        PortfolioContentArea pca = new PortfolioContentArea();
        pca.setPortfolioPageId(portfolioPageId);
        pca.setDisplayOrder(displayOrder);
        // Both the object and its id are set; if this area is not saved yet, the link holds an
        // unset id.
        pca.setContentArea(this);
        pca.setContentAreaId(this.getId());
        return pca;
    }

    public DbObjectMap getPortfolioPageContentMapping() {
        return PortfolioContentAreaDbMap.MAP;
    }

    @Override
    protected DbObjectMap getAreaAttachmentMap() {
        // Attachments of content areas are stored through the content area file map.
        return ContentAreaDbMap.CONTENT_AREA_FILE_MAP;
    }
}
