/*
 * Tests LanguageTranslator written with XMLConverter and read back with ClientXMLConverter, and
 * checks that the client's shipped dictionary covers every key the main sources translate. The
 * round trip checks <argN> substitution, the fallback text for unknown keys and that arguments are
 * inserted literally. The key scan reads the source text with a regex, so it only finds calls
 * written as translate with a string literal.
 */
package zenmelio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenmelio.common.XMLConverter;
import zenmelio.common.util.LanguageTranslator;

/** The phrase dictionary written, read back and used. */
public class PhraseDicTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void roundTrip() throws Exception {
		LanguageTranslator lt = new LanguageTranslator();
		// arg0 appears twice, so every occurrence of a placeholder is replaced. The & also checks
		// that XML escaping survives the write and the read.
		lt.setValue("say", "<arg0>: <arg1> & <arg0>");
		lt.setValue("ok", "OK");
		File file = tmp.newFile("PhraseDic.xml");
		XMLConverter.writeXML(file, XMLConverter.createDocument(lt));
		LanguageTranslator read = ClientXMLConverter.createLanguageTranslator(XMLConverter.readXML(file));
		assertEquals("OK", read.translate("ok"));
		assertEquals("Bob: hi & Bob", read.translate("say", new String[]{"Bob", "hi"}));
		// an unknown key gives the key and its arguments
		assertEquals("nokey", read.translate("nokey"));
		assertEquals("nokey:a,b", read.translate("nokey", new String[]{"a", "b"}));
		// arguments are text, as a chat line is
		assertEquals("Bob: $5 \\o/ & Bob", read.translate("say", new String[]{"Bob", "$5 \\o/"}));
	}

	/** Every key that the code translates, taken from its sources. */
	@Test
	public void shippedDicHasEveryKey() throws Exception {
		LanguageTranslator lt = ZenmelioClient.getLanguageTranslator();
		Set<String> used = new TreeSet<>();
		// Captures the word characters after translate(" and stops at the first non-word
		// character; keys passed in variables are not collected.
		Pattern p = Pattern.compile("translate\\(\"(\\w+)\"");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The cast turns the filtered stream into an Iterable so a for-each loop can run
			// inside try-with-resources, which closes the directory walk.
			for (Path f : (Iterable<Path>)files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = p.matcher(Files.readString(f));
				while (m.find()) used.add(m.group(1));
			}
		}
		// Guards against a scan that finds nothing, since an empty set would pass the final check
		// without testing anything.
		assertTrue(used.contains("say"));
		used.removeIf(k -> lt.getValue(k) != null);
		// Comparing with "[]" makes a failure print the missing keys in sorted order.
		assertEquals("keys not in PhraseDic.xml", "[]", used.toString());
	}
}
