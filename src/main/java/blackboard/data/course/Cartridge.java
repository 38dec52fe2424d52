/*
 * Holds a cartridge's descriptive, licensing and connection fields in the inherited attribute map
 * and checks them in validate. validate records a warning for each missing required value, adds
 * the @Length violations found on the annotated getters, and throws one ValidationException only
 * if any warning was recorded. The nested Type enum tells an e-pack from a cartridge, and the
 * constructor starts with CARTRIDGE.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

public class Cartridge extends BbObject 
{
  public static final DataType DATA_TYPE = new DataType(Cartridge.class);
  
  /**
   * Presets every key so the getters have an entry: the strings start as null, InstId and OrgId as
   * 0, and Type as CARTRIDGE.
   */
  public Cartridge() 
  {
    _bbAttributes.setString("Identifier", null);
    _bbAttributes.setString("PublisherName", null);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setBbEnum("Type", Type.DEFAULT);
    _bbAttributes.setString("LicenseText", null);
    _bbAttributes.setLong("InstId", 0);
    _bbAttributes.setLong("OrgId", 0);
    _bbAttributes.setString("RequestUrl", null);
    _bbAttributes.setString("Secret", null);
    _bbAttributes.setString("SerialNo", null);
  }

  @Length(max = 50, message = "course.cartridge.validation.column.identifier.length")
  public String getIdentifier() 
  {
    return _bbAttributes.getSafeString("Identifier");
  }


  public void setIdentifier(String strIdentifier) 
  {
    _bbAttributes.setString("Identifier", strIdentifier);
  }

  @Length(max = 333, message = "course.cartridge.validation.column.publishername.length")
  public String getPublisherName() 
  {
    return _bbAttributes.getSafeString("PublisherName");
  }

  public void setPublisherName(String strPublisherName) 
  {
    _bbAttributes.setString("PublisherName", strPublisherName);
  }

  @Length(max = 255, message = "course.cartridge.validation.column.title.length")
  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String strTitle) 
  {
    _bbAttributes.setString("Title", strTitle);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String strDescription) 
  {
    _bbAttributes.setString("Description", strDescription);
  }

  public String getLicenseText() 
  {
    return _bbAttributes.getSafeString("LicenseText");
  }

  public void setLicenseText(String oLicense) 
  {
    _bbAttributes.setString("LicenseText", oLicense);
  }

  public long getInstId() 
  {
    return _bbAttributes.getSafeLong("InstId");
  }

  public void setInstId(long longInstId) 
  {
    _bbAttributes.setLong("InstId", longInstId);
  }

  public long getOrgId() 
  {
    return _bbAttributes.getSafeLong("OrgId");
  }

  public void setOrgId(long longOrgId) 
  {
    _bbAttributes.setLong("OrgId", longOrgId);
  }

  @Length(max = 1000, message = "course.cartridge.validation.column.requesturl.length")
  public String getRequestUrl()
  {
    return _bbAttributes.getSafeString("RequestUrl");
  }

  public void setRequestUrl(String strRequestUrl) 
  {
    _bbAttributes.setString("RequestUrl", strRequestUrl);
  }

  @Length(max = 333, message = "course.cartridge.validation.column.secret.length")
  public String getSecret() 
  {
    return _bbAttributes.getSafeString("Secret");
  }

  public void setSecret(String strSecret) 
  {
    _bbAttributes.setString("Secret", strSecret);
  }

  @Length(max = 40, message = "course.cartridge.validation.column.serialno.length")
  public String getSerialNo()
  {
    return _bbAttributes.getSafeString("SerialNo");
  }

  public void setSerialNo(String strSerialNo) 
  {
    _bbAttributes.setString("SerialNo", strSerialNo);
  }

  public Type getType() 
  {
    return (Type)_bbAttributes.getBbEnum("Type");
  }

  public void setType(Type eType) 
  {
    _bbAttributes.setBbEnum("Type", eType);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
      
  /** Checks the required fields and the data validation annotations.
   */
  @Override
  public void validate() throws ValidationException
  {
    // Problems are collected before anything is thrown, so the caller gets them together. For
    // example, an empty identifier and an empty publisher name produce two warnings in the one
    // exception.
    ValidationException ve = new ValidationException();
    
    String strCartridgeId = getIdentifier();
    String strPublisherName = getPublisherName();

    // Null and the empty string both count as not set; a string of spaces has length greater than
    // 0 and passes.
    if(strCartridgeId == null || strCartridgeId.length() == 0)
    {
      ve.addWarning(new ValidationWarning("Required field not set", "Cartridge Identifier value must be set."));
    }
    
    if (strPublisherName == null || strPublisherName.length() == 0)
    {
      ve.addWarning(new ValidationWarning("Required field not set", "Publisher Name value must be set."));          
    }
    
    //validate the object with the ValidatorService
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    
    // Adds the violations under the maxlength label, with the data_validation bundle passed in for
    // their messages.
    ve.addConstraintViolations("maxlength", violations,  BundleManagerFactory.getInstance().getBundle("data_validation"));
    
    // Throws only when at least one warning was recorded; otherwise validate returns normally.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }  
  }

  
  /**
   * Enum type identifying a cartridge type
   */
  public final static class Type extends BbEnum
  {
	private static final long serialVersionUID = -3674114633026805923L;

	// Enum definition
    public static final Type EPACK = new Type("E");
    public static final Type CARTRIDGE = new Type("C");
    /**
     * CARTRIDGE is the default, and the Cartridge constructor stores it as the starting Type.
     */
    public static final Type DEFAULT = (Type)defineDefault(CARTRIDGE);
    
    /** 
     * Private constructor to prevent external construction
     * 
     * @param enumFieldName
     */
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Type[] getValues() 
    {
      return (Type[])BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException {
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }
  }
}
