/*
 * Writes REST transfer objects to JSON with a plain ObjectMapper and reads them back, checking
 * that a type property chooses the concrete BbML part class. It also checks how BbML text is
 * filtered when turned into its stored string, the order of metadata properties, and the fallback
 * to the default content handler.
 */
package blackboard.platform.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.rest.data.BbMLFilePart;
import blackboard.platform.rest.data.BbMLMetadata;
import blackboard.platform.rest.data.BbMLPart;
import blackboard.platform.rest.data.BbMLTextPart;
import blackboard.platform.rest.publicapi.v1.content.ContentHandlerTOPubV1;
import blackboard.platform.rest.publicapi.v1.content.DefaultContentHandlerTOPubV1;
import blackboard.platform.rest.util.RawText;
import blackboard.test.TestPlatform;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * Transfer objects written to and read from JSON through the tree's type id resolvers.
 */
class RestShapesTest
{
  /**
   * A single mapper with default settings, shared by every test in the class.
   */
  private final ObjectMapper _mapper = new ObjectMapper();

  @Test
  void bbmlPartsRoundTripByTheirTypeProperty() throws Exception
  {
    BbMLTextPart text = new BbMLTextPart();
    text.setValue(new RawText("Hello <b>x</b>"));
    BbMLFilePart file = new BbMLFilePart();
    file.setId(new RawText("f1"));
    file.setFileReference(new RawText("/files/a.pdf"));
    file.setDisplayFileName(new RawText("a.pdf"));

    String json = _mapper.writeValueAsString(new BbMLPart[] { text, file });
    // The type id "text" is written as the first property of the first element.
    assertTrue(json.startsWith("[{\"type\":\"text\""), json);

    // Reading into the base-type array relies on each element's type property to choose
    // BbMLTextPart or BbMLFilePart.
    BbMLPart[] back = _mapper.readValue(json, BbMLPart[].class);
    assertEquals("Hello <b>x</b>", assertInstanceOf(BbMLTextPart.class, back[0]).getValue().getRawText());
    BbMLFilePart fileBack = assertInstanceOf(BbMLFilePart.class, back[1]);
    assertEquals("f1", fileBack.getId().getRawText());
    assertEquals("/files/a.pdf", fileBack.getFileReference().getRawText());

    // An unknown type id fails to map rather than producing a part of the base type.
    assertThrows(JsonMappingException.class, () -> _mapper.readValue("[{\"type\":\"video\"}]", BbMLPart[].class));
  }

  @Test
  void bbmlTextKeepsRelativeLinksAndImagesButNotScriptLinks()
  {
    BbMLTextPart text = new BbMLTextPart();
    text.setValue(new RawText("<a href=\"files/a.pdf\" data-bbfile=\"f1\">a</a><img src=\"/files/b.png\">"
                              + "<a href=\"javascript:alert(1)\">c</a>"));
    // The relative href, its data-bbfile attribute and the img src are kept, while the javascript:
    // href is removed and its anchor and text stay.
    assertEquals("<a href=\"files/a.pdf\" data-bbfile=\"f1\">a</a><img src=\"/files/b.png\"><a>c</a>",
                 text.toPersistenceString());
  }

  @Test
  void bbmlMetadataKeepsItsEditorVersionWhenWritten() throws Exception
  {
    BbMLMetadata metadata = new BbMLMetadata();
    metadata.setBbMLEditorVersion(3);
    // bbMLEditorVersion is written as the first property of the JSON object.
    assertTrue(metadata.toJSON().startsWith("{\"bbMLEditorVersion\":3"));
    assertEquals(3, metadata.getBbMLEditorVersion());
  }

  @Test
  void contentHandlersWithoutAProviderReadAsTheDefaultHandler() throws Exception
  {
    // Only this test starts the platform.
    TestPlatform.start();
    String json = _mapper.writeValueAsString(new DefaultContentHandlerTOPubV1("resource/x-bb-document"));
    assertTrue(json.startsWith("{\"id\":\"resource/x-bb-document\""), json);
    // The serialized handler has no nested objects, so replace touches only its closing brace; an
    // unknown "extra" property is added and it still reads as the default handler.
    assertInstanceOf(DefaultContentHandlerTOPubV1.class,
                     _mapper.readValue(json.replace("}", ",\"extra\":1}"), ContentHandlerTOPubV1.class));
  }
}
