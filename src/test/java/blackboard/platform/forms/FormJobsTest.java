/*
 * Tests persist forms through FormManager and read them back by integration key. One is a course
 * form with a step of instructions, which is then copied and removed. Another is a user form whose
 * fields point at a custom attribute definition the test persists and at core attributes the
 * schema seeds. Two more tests build fields and forms in memory only: one checks a field that
 * resolves its attribute from a name and entity type, and one checks that a secured field is found
 * after an unsecured one. Integration keys and attribute names carry System.nanoTime so runs do
 * not collide.
 */
package blackboard.platform.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;
import blackboard.platform.forms.service.FormManager;
import blackboard.platform.forms.service.FormManagerFactory;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * Forms: a form with a step and its instructions is written, read back, copied and removed.
 */
class FormJobsTest
{
  @Test
  void formWithStepsIsPersistedCopiedAndRemoved() throws Exception
  {
    TestPlatform.start();
    FormManager fm = FormManagerFactory.getInstance();
    // The time-based key is suffixed below with "c", "f" and "u" for the copy, the user form and
    // the invalid form.
    String key = "t8form" + System.nanoTime();
    Form form = new Form();
    form.setTitle("Form " + key);
    form.setPageHeader("Header " + key);
    form.setIntegrationKey(key);
    form.setEntityKey("course");
    form.setIsSystemAvailable(true);
    Step step = new Step();
    step.setTitle("First step");
    Instructions text = new Instructions();
    text.setText(new FormattedText("Fill this in", FormattedText.Type.PLAIN_TEXT));
    step.addChild(text);
    form.addStep(step);
    // The steps and their children are stored along with the form, as the read-back below shows.
    fm.persistForm(form);

    Form read = fm.loadFormByIntegrationKey(key);
    // persistForm set the id on the original object, so the loaded form's id can be compared with
    // it.
    assertEquals(form.getId(), read.getId());
    assertEquals("Header " + key, read.getPageHeader());
    assertEquals(1, read.getSteps().size());
    assertEquals("First step", read.getSteps().get(0).getTitle());
    assertEquals(1, read.getSteps().get(0).getNumberChildren());

    // The copy gets its own title, header and integration key, and a new id.
    Form copy = fm.copyForm(read, "Copy " + key, "Copy header", key + "c");
    assertNotEquals(read.getId(), copy.getId());
    assertEquals(1, fm.loadFormByIntegrationKey(key + "c").getSteps().size());

    fm.removeForm(copy);
    // Once the copy is removed, looking up its key throws, while the original and its step remain.
    assertThrows(KeyNotFoundException.class, () -> fm.loadFormByIntegrationKey(key + "c"));
    assertEquals(1, fm.loadFormByIntegrationKey(key).getSteps().size());

    // a form on users with a field for one of their attributes (the definition row that a deployed
    // custom attribute has): the field's entity type goes through the entity type registry
    BasePropertyDefinition shoe = new BasePropertyDefinition();
    // The name is made from the clock modulo 1000000, so it has at most six digits.
    shoe.setName("T8SHOE" + (System.nanoTime() % 1000000));
    shoe.setLabel("Shoe size");
    shoe.setEntityDataType(User.DATA_TYPE);
    shoe.setValueType(PropertyAttributeDefinition.ValueType.ShortString);
    shoe.setDefinitionType(AttributeDefinition.DefinitionType.Custom);
    shoe.setTableName("users_ext");
    // The column name is the attribute's name with "#" appended.
    shoe.setColumnName(shoe.getName() + "#");
    shoe.setStatus(AttributeDefinition.Status.Deployed);
    PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(shoe);
    Form userForm = new Form();
    userForm.setTitle("User form " + key);
    userForm.setPageHeader("Header");
    userForm.setIntegrationKey(key + "f");
    userForm.setEntityKey("user");
    Step userStep = new Step();
    userStep.setTitle("About you");
    // The definition is passed both to the constructor and to setAttribute.
    InputText field = new InputText(shoe);
    field.setAttribute(shoe);
    field.setLabel("Shoe size");
    userStep.addChild(field);
    // and one for a core text and a core Boolean attribute, whose definitions the schema seeds
    PropertyAttributeDefinition given = AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(User.DATA_TYPE, "givenName");
    InputText givenField = new InputText(given);
    givenField.setAttribute(given);
    givenField.setLabel("Given name");
    userStep.addChild(givenField);
    PropertyAttributeDefinition available = AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(User.DATA_TYPE, "isAvailable");
    InputBoolean availableField = new InputBoolean(available);
    availableField.setLabel("Available");
    userStep.addChild(availableField);
    userForm.addStep(userStep);
    fm.persistForm(userForm);
    // Children come back in the order they were added: 0 is the custom field, 1 is given name, 2
    // is availability.
    Field loaded = (Field) fm.loadFormByIntegrationKey(key + "f").getSteps().get(0).getChildren().get(0);
    // The entity type stored for User.DATA_TYPE reads back as "user" through the registry.
    assertEquals("user", loaded.getAttributeEntityType());
    assertEquals(shoe.getName(), loaded.getAttribute().getName());
    Field loadedGiven = (Field) fm.loadFormByIntegrationKey(key + "f").getSteps().get(0).getChildren().get(1);
    // The seeded given name definition maps to the firstname column.
    assertEquals("firstname", ((PropertyAttributeDefinition) loadedGiven.getAttribute()).getColumnName());
    Field loadedAvailable = (Field) fm.loadFormByIntegrationKey(key + "f").getSteps().get(0).getChildren().get(2);
    assertEquals(PropertyAttributeDefinition.ValueType.Boolean, ((PropertyAttributeDefinition) loadedAvailable.getAttribute()).getValueType());

    Form untitled = new Form();
    untitled.setIntegrationKey(key + "u");
    // A form with only an integration key fails with two warnings collected in one
    // ValidationException.
    assertEquals(2, assertThrows(ValidationException.class, () -> fm.persistForm(untitled)).getWarnings().size());
  }

  @Test
  void aFieldBuiltWithoutItsAttributeStillAnswers() throws Exception
  {
    TestPlatform.start();
    // a field given only the name and entity type of a core attribute resolves it when first asked
    InputText given = new InputText();
    // Only the attribute's name and entity type are set, with no definition object.
    given.setAttributeName("givenName");
    given.setAttributeEntityType("user");
    // Asking whether the field is secured makes it resolve givenName, which is not secured.
    assertFalse(given.getIsSecured());
    // one with no attribute at all keeps the default limit, and can be copied
    InputText blank = new InputText();
    // Without an attribute, the field keeps the default length of 255, and a clone has the same
    // limit.
    assertEquals(255, blank.getMaxLength());
    assertEquals(255, ((InputText) blank.clone()).getMaxLength());
  }

  @Test
  void aSecuredFieldAfterAnUnsecuredOneIsFound() throws Exception
  {
    TestPlatform.start();
    PropertyAttributeDefinition given = AttributeDefinitionManagerFactory.getInstance().getPropertyDefinition(User.DATA_TYPE, "givenName");
    BasePropertyDefinition secret = new BasePropertyDefinition();
    // This definition is built in memory and never persisted; the form only reads its secure flag.
    secret.setName("T8SECRET");
    secret.setEntityDataType(User.DATA_TYPE);
    secret.setValueType(PropertyAttributeDefinition.ValueType.ShortString);
    secret.setSecure(true);
    Step step = new Step();
    InputText open = new InputText(given);
    open.setAttribute(given);
    step.addChild(open);
    InputText closed = new InputText(secret);
    closed.setAttribute(secret);
    step.addChild(closed);
    Form form = new Form();
    form.addStep(step);
    // The unsecured field comes first, so the check has to continue past it to find the secured
    // one.
    assertTrue(form.getHasSecuredFields());
  }
}
