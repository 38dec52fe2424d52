package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.ColorPaletteManagerImpl;

/**
 * This returns the interface to interact with the CRUD operations for
 * Color Palettes.
 */
public class ColorPaletteManagerFactory
{
  /**
   * Each call wraps a new ColorPaletteManagerImpl; nothing is cached between calls.
   */
  public static ColorPaletteManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(
        ColorPaletteManager.class,
        new ColorPaletteManagerImpl()
    );
  }
}
