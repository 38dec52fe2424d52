/*
 * Declares the persistence operations for color palettes: listing all of them, loading one by
 * palette id, external reference or branding id, and creating, updating or deleting one. Callers
 * share the single ColorPaletteDaoImpl held by DEFAULT instead of constructing their own.
 */
package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.impl.ColorPaletteDaoImpl;

import java.util.List;

public abstract interface ColorPaletteDAO
{
  public abstract List<ColorPalette> getAllColorPalettes();

  /**
   * Every method except getAllColorPalettes declares KeyNotFoundException and
   * PersistenceRuntimeException, so callers of these lookups and writes must be ready to handle
   * both; getAllColorPalettes declares no exceptions.
   */
  public abstract ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void deleteColorPaletteByColorPaletteId(Id colorPaletteId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void createColorPalette(ColorPalette colorPalette)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void updateColorPalette(ColorPalette colorPalette)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract ColorPalette getColorPaletteByExtRef(String extRef)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract ColorPalette getColorPaletteByBrandingId(Id brandingId)
    throws KeyNotFoundException, PersistenceRuntimeException;
  /**
   * Holds one ColorPaletteDaoImpl, created when DEFAULT is first loaded; getInstance always
   * returns that same object.
   */
  public static class DEFAULT {
    private static final ColorPaletteDAO _colorPaletteDAO = new ColorPaletteDaoImpl();
    public static ColorPaletteDAO getInstance() {
      return DEFAULT._colorPaletteDAO;
    }
  }
}
