/*
 * Serializable pair of a web service name and status, set only in the constructor and read through
 * getters; ProxyToolDef keeps a list of them.
 */
package blackboard.platform.proxytool;

import java.io.Serializable;

/** 
 * This is a simple internally-used Bb class
 *  
 */
public class WebserviceAvailability implements Serializable
{
  private static final long serialVersionUID = 6697327725576901533L;
  
  private String _wsname;
  private String _wsstatus;
  
  public WebserviceAvailability(String name, String status)
  {
    _wsname = name;
    _wsstatus = status;
  }

  public String getWsname()
  {
    return _wsname;
  }

  public String getWsstatus()
  {
    return _wsstatus;
  }
}
