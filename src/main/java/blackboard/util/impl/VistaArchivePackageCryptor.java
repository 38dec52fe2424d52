/*
 * Supplies the fixed key string that PackageCryptor requests through getKey.
 */
package blackboard.util.impl;

import blackboard.util.PackageCryptor;

public class VistaArchivePackageCryptor extends PackageCryptor
{
  @Override
  protected String getKey()
  {
    return "abcdefghijklmnop";
  }

}
