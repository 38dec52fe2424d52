/*
 * Holds one persisted row of the "tab_group" table, with each private field mapped to a column by
 * its annotation. Callers such as TabGroupControl read the enabled flag and the role-restriction
 * flag to decide visibility, and load groups in position order. Flag and number getters unwrap the
 * boxed fields through IdentifiableUtil.getSafeValue. The stored label may be a resource bundle
 * key, which getDisplayLabel resolves.
 */
package blackboard.data.navigation;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.IdentifiableUtil;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.LocalizationUtil;

import java.io.Serializable;
import java.util.Calendar;

@Table("tab_group")
public class TabGroup
  extends AbstractIdentifiable implements Serializable
  {
  public TabGroup()
    {
    // no work
    }

  public static final DataType DATA_TYPE = new DataType(TabGroup.class);

  /** Name of the resource bundle where groups may be translated */
  public static final String RESOURCE_BUNDLE = "tab";

  public boolean isAllowAddPersonalTab()
    {
    return IdentifiableUtil.getSafeValue(_allowAddPersonalTab, Boolean.class)
        .booleanValue();
    }

  public void setAllowAddPersonalTab(Boolean allowAddPersonalTab)
    {
    _allowAddPersonalTab = allowAddPersonalTab;
    }

  public boolean isAllowAddSystemTab()
    {
    return IdentifiableUtil.getSafeValue(_allowAddSystemTab, Boolean.class)
        .booleanValue();
    }

  public void setAllowAddSystemTab(Boolean allowAddSystemTab)
    {
    _allowAddSystemTab = allowAddSystemTab;
    }

  public boolean isEnabled()
    {
    return IdentifiableUtil.getSafeValue(_enabled, Boolean.class).booleanValue();
    }

  public void setEnabled(Boolean enabled)
    {
    _enabled = enabled;
    }

  /** The persistent label for this group, possibly a resource bundle key */
  public String getLabel()
    {
    return IdentifiableUtil.getSafeValue(_label, String.class);
    }

  /**
   * Looks up the raw label from getLabel in the "tab" bundle, so a key saved by setLabel is shown
   * in the user's locale, while getLabel keeps returning the stored key.
   */
  public String getDisplayLabel()
    {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getLabel());
    }

  public void setLabel(String label)
    {
    _label = label;
    }

  public int getPosition()
    {
    return IdentifiableUtil.getSafeValue(_position, Integer.class).intValue();
    }

  public void setPosition(Integer position)
    {
    _position = position;
    }

  public String getExtRef()
    {
    return IdentifiableUtil.getSafeValue(_extRef, String.class);
    }

  public void setExtRef(String extRef)
    {
    _extRef = extRef;
    }

  /**
   * @return the date this group was created
   */
  public Calendar getCreationDate()
    {
    return _creationDate;
    }

  public void setCreationDate(Calendar date)
    {
    _creationDate = date;
    }

  /**
   * @return the date this group was last modified
   */
  public Calendar getModifiedDate()
    {
    return _modifiedDate;
    }

  public void setModifiedDate(Calendar date)
    {
    _modifiedDate = date;
    }

  /** Whether this group is restricted to the selected institution roles */
  public Boolean isRestrictToRoles()
    {
    // Returns the boxed Boolean rather than a primitive, unlike the other flag getters, so callers
    // such as TabGroupControl unbox it themselves.
    return IdentifiableUtil.getSafeValue(_restrictToRoles, Boolean.class);
    }

  public void setRestrictToRoles(Boolean restrictToRoles)
    {
    _restrictToRoles = restrictToRoles;
    }

  /**
   * No field has an initializer, so a group built with the no-argument constructor starts with
   * every column null until it is set or loaded.
   */
  @Column("enabled_ind")
  private Boolean _enabled;

  @Column("position")
  private Integer _position;

  @Column(value = "label", multiByte = true)
  private String _label;

  @Column(value = "ext_ref", multiByte = true)
  private String _extRef;

  @Column("allow_add_personal_tab_ind")
  private Boolean _allowAddPersonalTab;

  @Column("allow_add_system_tab_ind")
  private Boolean _allowAddSystemTab;
  
  @Column("restrict_to_roles")
  private Boolean _restrictToRoles;

  /**
   * Both timestamp columns are annotated with Use.None for insert and update, so these values come
   * from loading and are not written from this object.
   */
  @Column("dtcreated")
  @InsertUse(Use.None)
  @UpdateUse(Use.None)
  private Calendar _creationDate;

  @Column("dtmodified")
  @InsertUse(Use.None)
  @UpdateUse(Use.None)
  private Calendar _modifiedDate;
  }
