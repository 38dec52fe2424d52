/*
 * A plain bean holding an id, uid, label, type and plug-in id, whose identity is the uid alone:
 * equals, hashCode and toString read only _entitlementUid. Every field starts null and changes
 * only through its setter; the one-argument constructor sets just the uid.
 */
package blackboard.platform.security;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A named permission (its uid, e.g. "course.gradebook.MODIFY") that roles grant to users. Two
 * entitlements are equal when their uids are equal.
 */
public class Entitlement
{

  public static final DataType DATA_TYPE = new DataType(Entitlement.class);

  /**
   * The kind of role an entitlement is granted to.
   */
  public enum Type
  {
    Course, System
  }

  private Id _id;
  private String _entitlementUid;
  private String _label;
  private Type _type;
  private Id _plugInId;

  public Entitlement()
  {
  }

  public Entitlement(String uid)
  {
    _entitlementUid = uid;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getEntitlementUid()
  {
    return _entitlementUid;
  }

  public void setEntitlementUid(String uid)
  {
    _entitlementUid = uid;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType(Type type)
  {
    _type = type;
  }

  public Id getPlugInId()
  {
    return _plugInId;
  }

  public void setPlugInId(Id plugInId)
  {
    _plugInId = plugInId;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Differences in id, label, type or plug-in id are ignored, and a subclass instance with the
   * same uid also counts as equal; for example, new Entitlement("course.rubrics.VIEW") equals a
   * loaded entitlement with that uid and a set id.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof Entitlement)
    {
      String uid = ((Entitlement) obj).getEntitlementUid();
      return _entitlementUid == null ? uid == null : _entitlementUid.equals(uid);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Zero for a null uid keeps hashCode consistent with equals, which treats two null uids as
    // equal.
    return _entitlementUid == null ? 0 : _entitlementUid.hashCode();
  }

  @Override
  public String toString()
  {
    // Returns null when no uid has been set.
    return _entitlementUid;
  }
}
