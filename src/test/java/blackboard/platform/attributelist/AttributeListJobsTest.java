/*
 * Tests the attribute list manager against the test database. One test persists a user list of
 * three columns, reloads it and checks the order and the user rows it lists. It then moves and
 * relabels columns, persists again, reloads, and finally deletes the list and expects loading to
 * fail. The other stores two columns at the same position and checks that both survive the reload.
 * The column and names helpers build a sortable, unlocked user column and read back a list's
 * attribute names in the order the list holds them.
 */
package blackboard.platform.attributelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.attributelist.service.AttributeListManagerFactory;
import blackboard.platform.attributelist.service.InternalAttributeListManager;
import blackboard.platform.attributelist.service.InternalAttributeListManagerFactory;
import blackboard.test.TestPlatform;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Attribute lists: a list of columns is stored, gives its rows, its columns moved and renamed, and
 * deleted.
 */
class AttributeListJobsTest
{
  /**
   * Builds a sortable, unlocked default-type column of the user entity. Its label is derived from
   * the attribute name and it sits at the given position.
   */
  private static AttributeListColumnDefinitionImpl column(String attribute, int position)
  {
    AttributeListColumnDefinitionImpl c = new AttributeListColumnDefinitionImpl();
    c.setAttributeName(attribute);
    c.setAttributeEntityKey("user");
    c.setEntityKey("user");
    c.setColumnType(AttributeListTypes.ColumnType.Default);
    c.setCustomLabel(attribute + " label");
    c.setPosition(position);
    c.setSortable(true);
    c.setLockType(AttributeListTypes.LockType.none);
    return c;
  }

  private static List<String> names(AttributeList list)
  {
    // The cast to the implementation gives access to the attribute name, which the column type
    // used by the list does not expose here.
    return list.getColumns().stream().map(c -> ((AttributeListColumnDefinitionImpl) c).getAttributeName())
        .collect(Collectors.toList());
  }

  @Test
  void listColumnsAreStoredMovedAndDeleted() throws Exception
  {
    TestPlatform.start();
    InternalAttributeListManager mgr = InternalAttributeListManagerFactory.getInstance();
    String handle = "t8list" + System.nanoTime();
    AttributeList list = new AttributeList();
    list.setHandle(handle);
    list.setEntityKey("user");
    list.setCustomizable(true);
    list.setType(AttributeListTypes.ColumnType.Default);
    list.add(column("userName", 0));
    list.add(column("givenName", 1));
    list.add(column("familyName", 2));
    // Persisting assigns the id that the later loads and the deletion check use.
    mgr.persistList(list);

    AttributeList read = mgr.loadList(list.getId());
    assertEquals(handle, read.getListId().getHandle());
    assertEquals(List.of("userName", "givenName", "familyName"), names(read));
    // the list of users gives a row for each user, the seeded administrator among them
    List<AttributeListItem> rows = AttributeListManagerFactory.getInstance().getListModel(read.getListId()).getRows();
    assertTrue(rows.stream().anyMatch(r -> "administrator".equals(r.getValues().get("userName"))), rows.toString());

    // Moving index 0 to index 2 turns userName, givenName, familyName into givenName, familyName,
    // userName.
    mgr.moveColumn(read, 0, 2);
    // After the move the first column is givenName, so it is the one relabelled, as the reload
    // checks.
    mgr.setColumnLabel(read, read.getColumns().first(), "First name");
    mgr.persistList(read);
    AttributeList moved = mgr.loadList(list.getId());
    assertEquals(List.of("givenName", "familyName", "userName"), names(moved));
    assertEquals("First name", ((AttributeListColumnDefinitionImpl) moved.getColumns().first()).getCustomLabel());

    mgr.deleteList(moved);
    // Once deleted, loading by the old id throws AttributeListException.
    assertThrows(AttributeListException.class, () -> mgr.loadList(list.getId()));
  }

  @Test
  void columnsAtTheSamePositionAreAllKept() throws Exception
  {
    TestPlatform.start();
    InternalAttributeListManager mgr = InternalAttributeListManagerFactory.getInstance();
    AttributeList list = new AttributeList();
    list.setHandle("t8same" + System.nanoTime());
    list.setEntityKey("user");
    list.setType(AttributeListTypes.ColumnType.Default);
    list.add(column("userName", 0));
    // Both columns are given position 0.
    list.add(column("givenName", 0));
    mgr.persistList(list);

    AttributeList read = mgr.loadList(list.getId());
    // The names are sorted before comparing because the test fixes no order between columns at
    // equal positions; it only requires that both are kept.
    assertEquals(List.of("givenName", "userName"), names(read).stream().sorted().collect(Collectors.toList()));
    mgr.deleteList(read);
  }
}
