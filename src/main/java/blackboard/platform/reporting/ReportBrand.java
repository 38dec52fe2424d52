/*
 * Plain data holder for a report brand. It holds the operating unit or work context the brand
 * belongs to, a name and a description, and a default flag. The header and the footer each have an
 * image name, an alt text and a local flag. It has no logic of its own: every property is a getter
 * and setter pair over one field.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The header and footer images and texts put on reports, for a work context or an operating
 * unit. The property names are those of ReportBrandDef.
 *
 */
public class ReportBrand extends AbstractIdentifiable
{
  /**
   * Type key the persistence layer uses to tag the ids of report brands.
   */
  public static final DataType DATA_TYPE = new DataType(ReportBrand.class);

  /**
   * Both owner ids start as Id.UNSET_ID rather than null, so a new brand has no owner until one is
   * set.
   */
  private Id _unitId = Id.UNSET_ID;
  private Id _workCtxId = Id.UNSET_ID;
  private String _name;
  private String _description;
  /**
   * Kept separately for the header and the footer; the class only stores the flag and attaches no
   * logic to it.
   */
  private boolean _headerLocal;
  private String _headerAltText;
  private String _headerImgName;
  private boolean _footerLocal;
  private String _footerAltText;
  private String _footerImgName;
  private boolean _default;

  public Id getUnitId()
  {
    return _unitId;
  }

  public void setUnitId(Id unitId)
  {
    _unitId = unitId;
  }

  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  public void setWorkCtxId(Id workCtxId)
  {
    _workCtxId = workCtxId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public boolean isHeaderLocal()
  {
    return _headerLocal;
  }

  public void setHeaderLocal(boolean headerLocal)
  {
    _headerLocal = headerLocal;
  }

  public String getHeaderAltText()
  {
    return _headerAltText;
  }

  public void setHeaderAltText(String headerAltText)
  {
    _headerAltText = headerAltText;
  }

  public String getHeaderImgName()
  {
    return _headerImgName;
  }

  public void setHeaderImgName(String headerImgName)
  {
    _headerImgName = headerImgName;
  }

  public boolean isFooterLocal()
  {
    return _footerLocal;
  }

  public void setFooterLocal(boolean footerLocal)
  {
    _footerLocal = footerLocal;
  }

  public String getFooterAltText()
  {
    return _footerAltText;
  }

  public void setFooterAltText(String footerAltText)
  {
    _footerAltText = footerAltText;
  }

  public String getFooterImgName()
  {
    return _footerImgName;
  }

  public void setFooterImgName(String footerImgName)
  {
    _footerImgName = footerImgName;
  }

  public boolean isDefault()
  {
    return _default;
  }

  public void setDefault(boolean isDefault)
  {
    _default = isDefault;
  }
}
