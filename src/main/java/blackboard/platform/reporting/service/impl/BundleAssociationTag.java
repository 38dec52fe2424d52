/*
 * A link row pairing one bundle association id with one tag id, mapped by annotations to the
 * report_bundle_assoc_tag table. The DAO inserts and deletes these rows and joins through them to
 * load tags. The def names on the columns are the BundleAssociationTagDef constants used in those
 * criteria and joins.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.tagging.Tag;

@Table("report_bundle_assoc_tag")
public class BundleAssociationTag
    extends AbstractIdentifiable
{
  /**
   * Both ids start unset.
   */
  public BundleAssociationTag()
  {
    _bundleAssocId = Id.UNSET_ID;
    _tagId = Id.UNSET_ID;
  }

  public BundleAssociationTag(Id bundleAssocId, Id tagId)
  {
    _bundleAssocId = bundleAssocId;
    _tagId = tagId;
  }

  public Id getBundleAssocId()
  {
    return _bundleAssocId;
  }

  public Id getTagId()
  {
    return _tagId;
  }

  /**
   * Column report_bundle_assoc_pk1, found by the property name BUNDLE_ASSOC_ID that deleteAllTags
   * and the tag join use.
   */
  @Column(value = "report_bundle_assoc_pk1", def = BundleAssociationTagDef.BUNDLE_ASSOC_ID)
  @RefersTo(BundleAssociation.class)
  private Id _bundleAssocId;

  @Column(value = "tag_pk1", def = BundleAssociationTagDef.TAG_ID)
  @RefersTo(Tag.class)
  private Id _tagId;

  public static final DataType DATA_TYPE = new DataType(
      BundleAssociationTag.class);
}
