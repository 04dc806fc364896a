/*
 * Drives XMLConverter.main with System.in and System.out replaced, feeding it a root name and two
 * name/value pairs ended by an empty name, then reads back the file it wrote. It checks the prompt
 * text, and that each pair became a child element of the root carrying its value in a value
 * attribute.
 */
package zenmelio.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** XMLConverter's main, the interactive XML writer. */
public class XMLConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesFile() throws Exception {
		File file = new File(tmp.getRoot(), "out.xml");
		// The real streams are saved and restored in finally, so later tests get them back even if
		// main throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream prompts = new ByteArrayOutputStream();
		// the root's name, then name and value pairs up to an empty name
		System.setIn(new ByteArrayInputStream("Root\nA\n1\nB\nx y\n\n".getBytes()));
		System.setOut(new PrintStream(prompts));
		try {
			XMLConverter.main(new String[]{file.getPath()});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// The prompts print without line breaks: one qualifiedName, then nodeName and nodeValue
		// for each pair, and a last nodeName that is answered with the empty line.
		assertEquals("qualifiedName:nodeName:nodeValue:nodeName:nodeValue:nodeName:", prompts.toString());
		Element root = XMLConverter.readXML(file);
		assertEquals("Root", root.getTagName());
		NodeList nodes = root.getChildNodes();
		// Exactly two children: the written file holds no whitespace text nodes between the
		// elements.
		assertEquals(2, nodes.getLength());
		assertEquals("A=1", ((Element)nodes.item(0)).getTagName() + "=" + ((Element)nodes.item(0)).getAttribute("value"));
		// Each input line is one whole answer, so the value keeps its space.
		assertEquals("B=x y", ((Element)nodes.item(1)).getTagName() + "=" + ((Element)nodes.item(1)).getAttribute("value"));
	}
}
