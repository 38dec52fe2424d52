package blackboard.platform.proxytool.dao;

import java.util.List;

/**
 * What is exported of a proxy tool so that another server can find and register it: where it
 * runs, who made it and which content handlers it brings. Two values are equal when they name
 * the same vendor and program.
 */
public class ProxyToolExportVO
{
  private String _baseUrl;
  private String _registrationUrl;
  private String _version;
  private String _vendor;
  private String _program;
  private List<String> _contentHandles;

  public String getBaseUrl()
  {
    return _baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    _baseUrl = baseUrl;
  }

  public String getRegistrationUrl()
  {
    return _registrationUrl;
  }

  public void setRegistrationUrl(String registrationUrl)
  {
    _registrationUrl = registrationUrl;
  }

  public String getVersion()
  {
    return _version;
  }

  public void setVersion(String version)
  {
    _version = version;
  }

  public String getVendor()
  {
    return _vendor;
  }

  public void setVendor(String vendor)
  {
    _vendor = vendor;
  }

  public String getProgram()
  {
    return _program;
  }

  public void setProgram(String program)
  {
    _program = program;
  }

  public List<String> getContentHandles()
  {
    return _contentHandles;
  }

  public void setContentHandles(List<String> contentHandles)
  {
    _contentHandles = contentHandles;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof ProxyToolExportVO))
    {
      return false;
    }
    ProxyToolExportVO other = (ProxyToolExportVO) o;
    return same(_vendor, other._vendor) && same(_program, other._program);
  }

  @Override
  public int hashCode()
  {
    return (_vendor == null ? 0 : _vendor.hashCode()) * 31 + (_program == null ? 0 : _program.hashCode());
  }

  @Override
  public String toString()
  {
    return _vendor + "." + _program + " at " + _baseUrl;
  }

  private static boolean same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
