/*
 * Bean for the descriptive data of a work context: its owner's id and type key, title,
 * description, batch uid, form id and title, and a public flag. Identity rests only on the
 * inherited id, so equals and hashCode ignore every other field, and both need a non-null id or
 * they throw a NullPointerException.
 */
package blackboard.platform.workctx;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Bean definition for WorkContextInfo.
 * 
 */
public class WorkContextInfo
    extends AbstractIdentifiable {
  private Id _ownerId;
  private String _title;
  private String _description;
  private String _batchUid;
  private Id _formId;
  private String _formTitle;
  private boolean _isPublic;
  private String _ownerType;

  public static final DataType DATA_TYPE = new DataType(
      WorkContextInfo.class);

  /**
   * The type of a work context's owner, by its entity type registry key (the ctx_type column).
   */
  public static class Type {
    /**
     * Immutable once built, since the key has no setter.
     */
    private final String _typeId;

    public Type(String typeId) {
      _typeId = typeId;
    }

    public String getTypeId() {
      return _typeId;
    }
  }

  public boolean getIsPublic() {
    return _isPublic;
  }

  public boolean isPublic() {
    return _isPublic;
  }

  public void setPublic(boolean isPublic) {
    this._isPublic = isPublic;
  }

  /**
   * Both setter names write the same field, so getIsPublic and isPublic always agree.
   */
  public void setIsPublic(boolean isPublic) {
    setPublic(isPublic);
  }

  public String getBatchUid() {
    return _batchUid;
  }

  public void setBatchUid(String batchUid) {
    this._batchUid = batchUid;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }

  public Id getFormId() {
    return _formId;
  }

  public void setFormId(Id formId) {
    this._formId = formId;
  }

  public String getFormTitle() {
    return _formTitle;
  }

  public void setFormTitle(String formTitle) {
    this._formTitle = formTitle;
  }

  public Id getOwnerId() {
    return _ownerId;
  }

  public void setOwnerId(Id ownerId) {
    this._ownerId = ownerId;
  }
  
  /**
   * @return if the owner id is null, returns null
   */
  public DataType getOwnerDataType() {
    // Derived from the owner id, not from the ownerType string; nothing here keeps the two in
    // step.
    return (getOwnerId() == null ? null: getOwnerId().getDataType());
  }

  public void setOwnerType(String type) {
    _ownerType = type;
  }

  public String getOwnerType() {
    return this._ownerType;
  }

  public String getTitle() {
    return _title;
  }

  public void setTitle(String title) {
    this._title = title;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Exact class match means a subclass instance never equals a base instance, which keeps equals
    // symmetric.
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }

    WorkContextInfo test = (WorkContextInfo) obj;
    return getId().equals(test.getId());

  }

  @Override
  public int hashCode() {
    int hash = 7;

    // Example: with an id hash of 5 the result is 31 * 7 + 5 = 222; large id hashes wrap around in
    // int arithmetic.
    hash = 31 * hash + getId().hashCode();
    return hash;
  }

}
