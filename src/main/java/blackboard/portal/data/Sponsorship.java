package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A sponsor's image or text shown in an area of a tab. The attribute names are the property
 * names of SponsorshipDbMap.
 */
public class Sponsorship extends BbObject
{
  /**
   * DataType object for the Sponsorship
   */
  public static final DataType DATA_TYPE = new DataType(Sponsorship.class);

  /**
   * What the sponsorship shows: nothing, a local image, or text from outside.
   */
  public static final class Type extends BbEnum
  {
    public final static Type NONE = new Type("NONE");
    public final static Type IMAGE = new Type("IMAGE");
    public final static Type TEXT = new Type("TEXT");
    public final static Type DEFAULT = (Type) defineDefault(NONE);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }
  }

  public Sponsorship()
  {
    _bbAttributes.setId("TabId", Id.UNSET_ID);
    _bbAttributes.setString("Area", null);
    _bbAttributes.setString("Href", null);
    _bbAttributes.setString("ImageSrc", null);
    _bbAttributes.setString("Text", null);
    _bbAttributes.setString("ScreenShot", null);
    _bbAttributes.setInteger("Position", 0);
    _bbAttributes.setInteger("ImageHeight", 0);
    _bbAttributes.setInteger("ImageWidth", 0);
    _bbAttributes.setBbEnum("SponsorshipType", Type.DEFAULT);
  }
}
