package blackboard.platform.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.ResponseException;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * Job 47: portfolios with their folders, evidence-area templates, their deployments and the
 * responses to them.
 */
class PortfolioJobsTest
{
  private static User newUser(String name) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setBatchUid(name);
    user.setGivenName("Port");
    user.setFamilyName("Folio");
    user.setPassword("x");
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  @Test
  void aPortfolioIsAddedFiledAndReadBack() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    User owner = newUser("t6p_" + s);
    PortfolioManager portfolios = PortfolioManagerFactory.getInstance();

    Portfolio p = new Portfolio();
    p.setTitle("My work " + s);
    p.setDescription("What I did");
    p.setUserId(owner.getId());
    p.setBasic(true);
    p.setAvailable(true);
    portfolios.addPortfolio(p);
    Portfolio back = portfolios.getPortfolio(p.getId());
    assertEquals("My work " + s, back.getTitle());
    assertEquals(owner.getId(), back.getUserId());

    PortfolioFolder folder = new PortfolioFolder();
    folder.setTitle("Year one");
    folder.setUserId(owner.getId());
    portfolios.saveFolder(folder);
    PortfolioFolderAssociation filed = new PortfolioFolderAssociation();
    filed.setPortfolioId(p.getId());
    filed.setPortfolioFolderId(folder.getId());
    portfolios.saveFolderAssociation(filed);
    assertEquals(1, portfolios.loadUserFolders(owner.getId()).size());
    assertTrue(portfolios.hasFolderAssociations(folder.getId()));
  }

  @Test
  void anEvidenceAreaTemplateIsDeployedInACourse() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    EvidenceAreaTemplate t = new EvidenceAreaTemplate();
    t.setTitle("Evidence " + s);
    t.setInstructions("Show it");
    t.setAvailable(true);
    t.setInstrumentKey(DeploymentManagerFactory.getInstance().createUniqueInstrumentKey());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(t);
    assertEquals("Evidence " + s, EvidenceAreaTemplateManagerFactory.getInstance().loadById(t.getId()).getTitle());

    Course course = new Course();
    course.setCourseId("t6pc_" + s);
    course.setBatchUid("t6pc_" + s);
    course.setTitle("Deployed to");
    CourseDbPersister.Default.getInstance().persist(course);

    String type = t.getInstrumentType().getKey();
    Deployment d = new Deployment();
    d.setName("Collect " + s);
    d.setContextId(course.getId());
    d.setInstrumentType(type);
    d.setDeploymentCollectionKey(t.getInstrumentKey());
    InternalDeploymentManagerFactory.getInstance().createDeployment(d, null);
    DeploymentManager deployments = DeploymentManagerFactory.getInstance();
    Deployment back = deployments.getDeployment("Collect " + s, type, course.getId(), null);
    assertEquals(Deployment.Status.Created, back.getStatus());
    assertEquals(1, deployments.getDeployments(t.getInstrumentKey(), course.getId(), null).size());

    // starting it makes a response per recipient; no response manager is installed here
    assertThrows(ResponseException.class, () -> ResponseManagerFactory.getInstance(type));
  }
}
