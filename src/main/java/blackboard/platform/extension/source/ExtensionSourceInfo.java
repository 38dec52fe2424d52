package blackboard.platform.extension.source;

/**
 * Who an extension comes from: the vendor and handle of its plug-in.
 */
public interface ExtensionSourceInfo
{
  String getVendorId();

  String getHandle();
}
