/*
 * Manages basic LTI placements through BasicLTIPlacementDAO and stamps each saved placement with
 * its type: Application for tool placements, ContentHandler for content handler placements. A
 * content handler placement first saves its handler, copying the placement's handle and name onto
 * it, and then stores the handler's id on the placement. Icons are files: loadById attaches one
 * from the system data icon folder only when asked, and updateIcon copies a new icon into a given
 * folder before persisting its name.
 */
package blackboard.platform.blti.impl;

import blackboard.data.blti.BasicLTIPlacement;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.blti.BasicLTIPlacementDAO;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.platform.blti.BasicLTIPlacementManager;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.plugin.ContentHandlerType;
import blackboard.platform.plugin.impl.ContentHandlerDbMap;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the tool placements of basic LTI domain configurations. A content handler placement is
 * offered through a content handler of its own, named and handled like the placement.
 */
public class BasicLTIPlacementManagerImpl implements BasicLTIPlacementManager
{
  /**
   * Folder of the system data where placement icons are kept.
   */
  private static final String ICON_FOLDER = "blti_placements";

  public BasicLTIPlacement loadById(Id placementId, boolean loadIcons) throws KeyNotFoundException
  {
    BasicLTIPlacement placement = BasicLTIPlacementDAO.getInstance().loadById(placementId);
    // Only a File pointing at the name is set; the file's existence is not checked.
    if (loadIcons && placement.getIconName() != null)
    {
      placement.setIcon(new File(getIconFolder(), placement.getIconName()));
    }
    return placement;
  }

  public List<BasicLTIPlacement> loadByDomainConfigId(Id domainConfigId)
  {
    return BasicLTIPlacementDAO.getInstance().loadByDomainConfigId(domainConfigId);
  }

  public void deleteById(Id placementId)
  {
    BasicLTIPlacementDAO.getInstance().deleteById(placementId);
  }

  /**
   * Deletes placements one at a time through deleteById; the content handlers they refer to are
   * not touched here.
   */
  public void deleteByDomainConfigId(Id domainConfigId)
  {
    for (BasicLTIPlacement placement : loadByDomainConfigId(domainConfigId))
    {
      deleteById(placement.getId());
    }
  }

  public void saveToolPlacement(BasicLTIPlacement placement)
  {
    placement.setType(BasicLTIPlacement.Type.Application);
    BasicLTIPlacementDAO.getInstance().persist(placement);
  }

  /**
   * The content handler is created with the placement and renamed with it afterwards; its type
   * is recorded with the given action type.
   */
  public void saveContentHandlerPlacement(BasicLTIPlacement placement, ContentHandlerType.ActionType actionType)
  {
    try
    {
      ContentHandler handler;
      // A placement without a valid handler id gets a new handler. Otherwise the existing handler
      // is loaded and its handle and name are overwritten.
      boolean isNew = !Id.isValid(placement.getContentHandlerId());
      if (isNew)
      {
        handler = new ContentHandler();
      }
      else
      {
        handler = new DAOSupport<ContentHandler>(ContentHandlerDbMap.MAP).loadById(placement.getContentHandlerId());
      }
      handler.setHandle(placement.getHandle());
      handler.setName(placement.getName());
      // Persisted before the placement so that handler.getId() is available for the type record
      // and for the placement.
      ContentHandlerDbPersister.Default.getInstance().persist(handler);

      // The handler type record is written only when the handler is created. On later saves the
      // actionType argument is not applied.
      if (isNew)
      {
        DAOSupport<ContentHandlerType> typeSupport = new DAOSupport<ContentHandlerType>(ContentHandlerType.class);
        typeSupport.persist(new ContentHandlerType(handler.getId(), actionType, ContentHandlerType.CreateText.create));
      }

      placement.setType(BasicLTIPlacement.Type.ContentHandler);
      placement.setContentHandlerId(handler.getId());
      BasicLTIPlacementDAO.getInstance().persist(placement);
    }
    catch (PersistenceRuntimeException e)
    {
      // Rethrown as is, so the catch-all below does not wrap it a second time.
      throw e;
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Unable to save placement " + placement.getHandle(), e);
    }
  }

  /**
   * Copies the placement's icon file into the data folder, names it after the placement's handle
   * and records that name.
   */
  public void updateIcon(BasicLTIPlacement placement, File dataFolder)
  {
    File icon = placement.getIcon();
    if (icon == null)
    {
      return;
    }
    String name = icon.getName();
    int dot = name.lastIndexOf('.');
    // Keeps the source file's extension from its last dot. Handle "tool1" with icon
    // "logo.final.png" gives "tool1.png"; an icon with no dot gives just "tool1".
    String iconName = placement.getHandle() + (dot < 0 ? "" : name.substring(dot));
    File target = new File(dataFolder, iconName);
    try
    {
      // FileUtils.copyFile rejects a source equal to its destination. The canonical comparison
      // skips the copy when the icon already is the target, as after an earlier updateIcon into
      // the same folder.
      if (!icon.getCanonicalFile().equals(target.getCanonicalFile()))
      {
        FileUtils.copyFile(icon, target);
      }
    }
    catch (IOException e)
    {
      throw new PersistenceRuntimeException("Unable to store icon of placement " + placement.getHandle(), e);
    }
    // Name, file and record are updated only after a successful copy; an IOException leaves the
    // placement as it was.
    placement.setIconName(iconName);
    placement.setIcon(target);
    BasicLTIPlacementDAO.getInstance().persist(placement);
  }

  /**
   * Any failure to find the system data directory becomes a PersistenceRuntimeException. loadById
   * with icons can therefore fail even after the placement itself loaded.
   */
  private File getIconFolder()
  {
    try
    {
      return new File(FileSystemServiceFactory.getInstance().getVISystemDataDirectory(), ICON_FOLDER);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Unable to find the placement icon folder", e);
    }
  }
}
