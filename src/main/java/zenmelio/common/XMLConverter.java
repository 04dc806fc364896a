/*
 * Builds, reads and writes XML DOM documents. createDocument turns a LanguageTranslator into a
 * PhraseDic root holding one Phrase element per key, starting from an empty document made by
 * createNewDocument. The readXML overloads parse a URL, a file or a stream and return the root
 * element; the URL form opens a connection and hands the stream to the stream overload. writeXML
 * serialises a Document to a file, and main builds a small document interactively from console
 * input.
 */
package zenmelio.common;

import zenmelio.common.util.LanguageTranslator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class XMLConverter {
	/**
	 * Children follow the order of getKeys. For example, keys "a" and "b" give a PhraseDic root
	 * with two Phrase children, each carrying the key and its translated value as attributes.
	 */
	public static Document createDocument(LanguageTranslator lt) {
		Document document = XMLConverter.createNewDocument("PhraseDic");
		Element root = document.getDocumentElement();
		String[] keys = lt.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Element element = document.createElement("Phrase");
			element.setAttribute("key", keys[i]);
			element.setAttribute("value", lt.getValue(keys[i]));
			root.appendChild(element);
		}
		return document;
	}

	/**
	 * Creates a document with an empty namespace URI and no doctype. Any failure is rethrown as a
	 * RuntimeException, so callers need no checked handling.
	 */
	public static Document createNewDocument(String qualifiedName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			return domImpl.createDocument("", qualifiedName, null);
		} catch (Exception e) {
			throw new RuntimeException("createNewDocument:" + e.toString());
		}
	}

	/**
	 * The connection's stream is closed in finally whether or not parsing succeeds.
	 */
	public static Element readXML(URL url) throws IOException, SAXParseException {
		URLConnection uc = url.openConnection();
		InputStream in = uc.getInputStream();
		Element el;
		try {
			el = readXML(in);
		} finally {
			in.close();
		}
		return el;
	}

	/**
	 * Every failure, parse errors included, reaches the caller as an IOException naming the file.
	 * The original exception's message is not carried over.
	 */
	public static Element readXML(File file) throws IOException,
			SAXParseException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(file);
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new IOException("XMLConverter:Invalid file:" + file);
		}
	}

	/**
	 * Fails with a generic IOException on any error. The stream is not closed here and stays the
	 * caller's to close.
	 */
	public static Element readXML(InputStream in) throws IOException,
			SAXParseException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new IOException("XMLConverter:InputStream error");
		}
	}

	/**
	 * The transformer has no output properties set and copies the tree as is. The file stream is
	 * closed in finally, and any failure is rewrapped as an IOException holding the original's
	 * toString.
	 */
	public static void writeXML(File file, Document document)
			throws IOException {
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			FileOutputStream out = new FileOutputStream(file);
			try {
				StreamResult result = new StreamResult(out);
				transformer.transform(source, result);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Prompts for the root name, then for name and value pairs; each pair becomes a child element
	 * with a value attribute. The result is written to the file named by the first argument, and
	 * errors are printed rather than rethrown.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("arg1:filename");
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			File file = new File(args[0]);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			System.out.print("qualifiedName:");
			String qualifiedName = in.readLine();
			Document document = domImpl.createDocument("", qualifiedName, null);
			Element element = document.getDocumentElement();
			String nodeName;
			while (true) {
				System.out.print("nodeName:");
				nodeName = in.readLine();
				// An empty node name ends input and moves on to writing the file.
				if (nodeName.length() == 0) {
					break;
				}
				System.out.print("nodeValue:");
				String nodeValue = in.readLine();
				Element node = document.createElement(nodeName);
				node.setAttribute("value", nodeValue);
				element.appendChild(node);
			}
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			FileOutputStream out = new FileOutputStream(file);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
