/*
 * Implements StaffInfoManager by handing each call to the default StaffInfoDbLoader or
 * StaffInfoDbPersister instance, passing the caller's Connection through so that all reads and
 * writes share it. The top-folder methods load the course's StaffInfoFolder and return either its
 * children or its Id. Reordering moves an item within an in-memory copy of its siblings, then
 * persists every sibling with a renumbered position.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.platform.coursecontent.StaffInfoManager;

import java.sql.Connection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StaffInfoManagerImpl
  implements StaffInfoManager
{
  public StaffInfoManagerImpl()
  {
  }

  public StaffInfo loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return StaffInfoDbLoader.Default.getInstance().loadById(id, con);
  }

  public void persist(StaffInfo staffInfo, Connection con)
    throws ValidationException, PersistenceException
  {
    StaffInfoDbPersister.Default.getInstance().persist(staffInfo, con);
  }

  public List<StaffInfo> loadByParentId(Id parentId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return StaffInfoDbLoader.Default.getInstance().loadByParentId(parentId, con);
  }

  public List<StaffInfo> loadTopFolder(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    StaffInfoFolder folder = StaffInfoDbLoader.Default.getInstance().loadFolderByCourseId(courseId, con);
    return folder.getChildren();
  }

  public Id loadTopFolderId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    StaffInfoFolder folder = StaffInfoDbLoader.Default.getInstance().loadFolderByCourseId(courseId, con);
    return folder.getId();
  }

  public void remove(Id staffInfoId, Connection con)
    throws PersistenceException
  {
    StaffInfoDbPersister.Default.getInstance().deleteById(staffInfoId, con);
  }

  //this is very inefficient, but it works
  public void reposition(Id staffInfoId, int newPosition, Connection con)
    throws ConcurrentModificationException, Exception
  {
    StaffInfo staff = StaffInfoDbLoader.Default.getInstance().loadById(staffInfoId,con);
    // Siblings are loaded with the passed connection, so they are read inside the caller's
    // transaction.
    List<StaffInfo> list = StaffInfoDbLoader.Default.getInstance().loadByParentId(staff.getParentId(), con);

    int position = staff.getPosition();
    // A negative stored position is treated as index 0, so the first sibling is removed in its
    // place.
    if ( position < 0 ) position = 0;

    LinkedList<StaffInfo> linkedList = new LinkedList<StaffInfo>();
    linkedList.addAll(list);

    // Removes by index, so the element dropped is whichever sibling sits at the stored position in
    // the loaded list, while the separately loaded staff object is what gets reinserted.
    linkedList.remove(position);
    // newPosition indexes the shortened list, so it must be 0 to size-1 or LinkedList.add throws
    // IndexOutOfBoundsException; for example, moving B from siblings A,B,C,D to 3 gives A,C,D,
    // then A,C,D,B.
    linkedList.add(newPosition,staff);

    Iterator<StaffInfo> listIterator = linkedList.iterator();
    int i = 0;
    while ( listIterator.hasNext() )
    {
      StaffInfo contact = (StaffInfo)listIterator.next();
      contact.setPosition(i);
      // Every sibling is persisted with its position rewritten from 0 to n-1 in list order, so
      // gaps or duplicates in the old positions are dropped.
      StaffInfoDbPersister.Default.getInstance().persist(contact,con);;
      i++;
    }
  }
}
