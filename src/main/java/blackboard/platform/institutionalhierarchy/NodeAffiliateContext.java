/*
 * Maps one row that binds an affiliate, an affiliate group and a hierarchy node, together with a
 * node lock flag and an optional link to another context row. The full constructor copies the
 * affiliate's identifier and applicable object type, so the context keeps no reference to the
 * affiliate object. Lock state goes in and out as LockProfile values: setLockProfile copies the
 * flag into _nodeLocked, getLockProfile builds a new profile from it, and reset applies
 * DEFAULT_LOCK_PROFILE.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;

/**
 * Persisted row of mi_affiliate_context: binds one affiliate of an affiliate group to one node,
 * with its lock state. A context whose override id is set is locked by that (ancestor) context.
 */
@Table("mi_affiliate_context")
public class NodeAffiliateContext extends AbstractIdentifiable
{
  /**
   * Persistence type descriptor built from this class.
   */
  public static final DataType DATA_TYPE = new DataType( NodeAffiliateContext.class );

  /**
   * Lock state of an affiliate at a node. A node lock applies to all nodes below it.
   */
  public static class LockProfile
  {
    /**
     * Final, so a profile never changes once built; to change the lock state, pass a new profile
     * to setLockProfile.
     */
    public final boolean nodeLocked;

    public LockProfile( boolean nodeLocked )
    {
      this.nodeLocked = nodeLocked;
    }
  }

  /**
   * One shared unlocked profile; sharing it works because its only field is final.
   */
  public static final LockProfile DEFAULT_LOCK_PROFILE = new LockProfile( false );

  /**
   * The column holds the primary key of a NodeInternal row.
   */
  @Column( value = "mi_node_pk1", def = "nodeId" )
  @RefersTo( NodeInternal.class )
  private Id _nodeId;

  @Column( value = "affiliate_group_id", multiByte = true, def = "affiliateGroupId" )
  private String _affiliateGroupId;

  @Column( value = "affiliate_id", multiByte = true, def = "affiliateId" )
  private String _affiliateId;

  @Column( value = "associated_object_type", def = "associatedObjectType" )
  private AssociatedObjectType _associatedObjectType;

  /**
   * Points at another row of this same table rather than at a node.
   */
  @Column( value = "override_context_pk1", def = "contextOverrideId" )
  @RefersTo( NodeAffiliateContext.class )
  private Id _contextOverrideId;

  @Column( value = "node_locked", def = "nodeLocked" )
  private boolean _nodeLocked;

  /**
   * Leaves every field at its Java default: null ids and strings, and unlocked.
   */
  public NodeAffiliateContext()
  {
  }

  /**
   * affiliate and lockProfile are dereferenced, so null for either throws NullPointerException;
   * the two ids are stored as given, null included.
   */
  public NodeAffiliateContext( NodeAffiliate affiliate, String affiliateGroupId, LockProfile lockProfile, Id nodeId,
                               Id contextOverrideId )
  {
    _affiliateId = affiliate.getAffiliateIdentifier();
    _associatedObjectType = affiliate.getApplicableNodeObjectType();
    _affiliateGroupId = affiliateGroupId;
    _nodeId = nodeId;
    _contextOverrideId = contextOverrideId;
    // Goes through setLockProfile so the flag is copied in one place only.
    setLockProfile( lockProfile );
  }

  /**
   * Puts the lock state back to that of a new context.
   */
  public void reset()
  {
    // Only the lock flag changes; the node, group, affiliate and override id stay as they were.
    setLockProfile( DEFAULT_LOCK_PROFILE );
  }

  public LockProfile getLockProfile()
  {
    // Built fresh on each call, so two results are never the same object even when the flag is
    // unchanged.
    return new LockProfile( _nodeLocked );
  }

  public void setLockProfile( LockProfile lockProfile )
  {
    // A null profile throws NullPointerException.
    _nodeLocked = lockProfile.nodeLocked;
  }

  public boolean isNodeLocked()
  {
    return _nodeLocked;
  }

  public Id getNodeId()
  {
    return _nodeId;
  }

  public void setNodeId( Id nodeId )
  {
    _nodeId = nodeId;
  }

  public String getAffiliateGroupId()
  {
    return _affiliateGroupId;
  }

  public void setAffiliateGroupId( String affiliateGroupId )
  {
    _affiliateGroupId = affiliateGroupId;
  }

  /**
   * The getter name differs from the field and column names (_affiliateId, affiliate_id), but it
   * reads the same value.
   */
  public String getAffiliateIdentifier()
  {
    return _affiliateId;
  }

  public void setAffiliateIdentifier( String affiliateId )
  {
    _affiliateId = affiliateId;
  }

  public AssociatedObjectType getAssociatedObjectType()
  {
    return _associatedObjectType;
  }

  public void setAssociatedObjectType( AssociatedObjectType associatedObjectType )
  {
    _associatedObjectType = associatedObjectType;
  }

  public Id getContextOverrideId()
  {
    return _contextOverrideId;
  }

  public void setContextOverrideId( Id contextOverrideId )
  {
    _contextOverrideId = contextOverrideId;
  }
}
