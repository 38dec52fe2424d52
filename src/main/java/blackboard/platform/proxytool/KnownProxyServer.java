package blackboard.platform.proxytool;

import blackboard.platform.proxytool.dao.ProxyToolExportVO;

/**
 * A proxy tool server this server has been told about but has no client program for yet.
 */
public class KnownProxyServer extends ProxyToolExportVO
{
  public KnownProxyServer(ProxyToolExportVO locator)
  {
    setBaseUrl(locator.getBaseUrl());
    setRegistrationUrl(locator.getRegistrationUrl());
    setVersion(locator.getVersion());
    setVendor(locator.getVendor());
    setProgram(locator.getProgram());
    setContentHandles(locator.getContentHandles());
  }
}
