package blackboard.platform.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.persist.KeyNotFoundException;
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
    fm.persistForm(form);

    Form read = fm.loadFormByIntegrationKey(key);
    assertEquals(form.getId(), read.getId());
    assertEquals("Header " + key, read.getPageHeader());
    assertEquals(1, read.getSteps().size());
    assertEquals("First step", read.getSteps().get(0).getTitle());
    assertEquals(1, read.getSteps().get(0).getNumberChildren());

    Form copy = fm.copyForm(read, "Copy " + key, "Copy header", key + "c");
    assertNotEquals(read.getId(), copy.getId());
    assertEquals(1, fm.loadFormByIntegrationKey(key + "c").getSteps().size());

    fm.removeForm(copy);
    assertThrows(KeyNotFoundException.class, () -> fm.loadFormByIntegrationKey(key + "c"));
    assertEquals(1, fm.loadFormByIntegrationKey(key).getSteps().size());

    Form untitled = new Form();
    untitled.setIntegrationKey(key + "u");
    assertEquals(2, assertThrows(ValidationException.class, () -> fm.persistForm(untitled)).getWarnings().size());
  }
}
