/*
 * Converts client settings between DOM elements and objects. A PhraseDic element becomes a
 * LanguageTranslator, and ConfigurationInfo is read from and written to the attributes of a single
 * element. Server lists are nested as ServerInfoList, ServerInfoEntry and ServerInfo elements.
 * Each reader first checks the tag name and throws InvalidStructureException on a mismatch, then
 * calls down the nesting from list to entry to server. Writers go the other way: each child is
 * built in its own Document and imported into the parent's.
 */
package zenmelio.client;

import zenmelio.common.InvalidStructureException;
import zenmelio.common.XMLConverter;
import zenmelio.common.util.LanguageTranslator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * クライアント専用の処理クラス
 * 
 *
 */
public class ClientXMLConverter extends XMLConverter{
	/**
	 * 翻訳機を生成する
	 * @param e PhraseDic
	 * @return 翻訳機
	 * @throws InvalidStructureException
	 */
	public static LanguageTranslator createLanguageTranslator(Element e) throws InvalidStructureException{
		LanguageTranslator lt = new LanguageTranslator();
		if(!e.getTagName().equals("PhraseDic")){
			throw new InvalidStructureException("this is not PhraseDic");
		}
		// getElementsByTagName matches Phrase elements at any depth, not only direct children, and
		// duplicate keys are each passed to setValue in document order.
		NodeList nl = e.getElementsByTagName("Phrase");
		for(int i=0;i<nl.getLength();i++){
			String  key = ((Element)nl.item(i)).getAttribute("key");
			String value = ((Element)nl.item(i)).getAttribute("value");
			lt.setValue(key,value);
		}
		return lt;
	}
	/**
	 * ConfigurationInfo
	 * @param e ConfigurationInfo
	 * @return ConfigurationInfo 
	 * @throws InvalidStructureException
	 */
	public static ConfigurationInfo createConfigurationInfo(Element e) throws InvalidStructureException{
		ConfigurationInfo ci = new ConfigurationInfo();
		if(!e.getTagName().equals("ConfigurationInfo")){
			throw new InvalidStructureException("this is not ConfigurationInfo");
		}
		// getAttribute returns an empty string for a missing attribute, so a missing
		// DefaultLoginName is stored as an empty name.
		ci.setDefaultLoginName(e.getAttribute("DefaultLoginName"));
		String tmp = e.getAttribute("Sound");
		// Only the exact texts "true" and "false" change the flag; any other or missing value
		// keeps the default that the new ConfigurationInfo started with. The same holds for BGM.
		if(tmp.equals("true")){
			ci.setSound(true);
		}else if(tmp.equals("false")){
			ci.setSound(false);
		}
		tmp = e.getAttribute("BGM");
		if(tmp.equals("true")){
			ci.setBgm(true);
		}else if(tmp.equals("false")){
			ci.setBgm(false);
		}

		return ci;
	}
	/**
	 * ConfigurationInfo→Document
	 * @param ci ConfigurationInfo
	 * @return Document
	 */
	public static Document createDocument(ConfigurationInfo ci){
		Document document = createNewDocument("ConfigurationInfo");
		Element root = document.getDocumentElement();
		root.setAttribute("DefaultLoginName", ci.getDefaultLoginName());
		if(ci.isSound()){
			root.setAttribute("Sound", "true");
		}else{
			root.setAttribute("Sound", "false");
		}
		if(ci.isBgm()){
			root.setAttribute("BGM", "true");
		}else{
			root.setAttribute("BGM", "false");
		}

		return document;
	}
	/**
	 *  ServerInfoList
	 * @param e ServerInfoList
	 * @return ServerInfoList
	 * @throws InvalidStructureException
	 */
	public static ServerInfoList createServerInfoList(Element e) throws InvalidStructureException{
		ServerInfoList sil = new ServerInfoList();
		if(!e.getTagName().equals("ServerInfoList")){
			throw new InvalidStructureException("this is not ServerInfoList");
		}
		NodeList nl = e.getElementsByTagName("ServerInfoEntry");
		for(int i=0;i<nl.getLength();i++){
			// Any entry that throws InvalidStructureException, for example one with no ServerInfo
			// child, is left out, and reading continues with the next entry.
			try{
				ServerInfoEntry sie = createServerInfoEntry((Element)nl.item(i));
				sil.add(sie);
			}catch(InvalidStructureException ex){
				
			}
		}
		return sil;
	}
	/**
	 * ServerInfoEntry
	 * @param e ServerInfoEntry
	 * @return ServerInfoEntry
	 * @throws InvalidStructureException
	 */
	public static ServerInfoEntry createServerInfoEntry(Element e) throws InvalidStructureException{
		ServerInfoEntry sie = new ServerInfoEntry();
		if(!e.getTagName().equals("ServerInfoEntry")){
			throw new InvalidStructureException("this is not ServerInfoEntry");
		}
		// If there is no ServerInfo element, item(0) returns null, and createServerInfo turns the
		// resulting NullPointerException into InvalidStructureException.
		NodeList nl = e.getElementsByTagName("ServerInfo");
		ServerInfo sli = createServerInfo((Element)nl.item(0));
		sie.set(sli);
		sie.setLabel(e.getAttribute("Label"));
		return sie;
	}
	/**
	 * ServerInfoList→Document
	 * @param sil ServerInfoList
	 * @return Document
	 */
	public static Document createDocument(ServerInfoList sil){
		Document document = createNewDocument("ServerInfoList");
		Element root = document.getDocumentElement();
		
		for(int i=0;i<sil.size();i++){
			ServerInfoEntry sie = sil.get(i);
			Document sieDoc = createDocument(sie);
			// importNode with deep set to true copies the entry's whole subtree into this
			// document, because a node owned by another Document cannot be appended directly.
			Element element = (Element)document.importNode(sieDoc.getDocumentElement(),true);
			root.appendChild(element);
		}
		
		return document;
	}
	/**
	 * ServerInfoEntry→Document
	 * @param sie ServerInfoEntry
	 * @return Document
	 */
	public static Document createDocument(ServerInfoEntry sie){
		Document document = createNewDocument("ServerInfoEntry");
		Element root = document.getDocumentElement();
		// getLabel falls back to the host name, so an entry with label "" and host "host1" is
		// written as Label="host1" and reads back with that label.
		root.setAttribute("Label",sie.getLabel());
		Document slid = createDocument((ServerInfo)sie);
		Element  element = (Element)document.importNode(slid.getDocumentElement(),true);
		root.appendChild(element);
		return document;
	}
	/**
	 * ServerInfo
	 * @param e ServerInfo
	 * @return ServerInfo
	 * @throws InvalidStructureException
	 */
	public static ServerInfo createServerInfo(Element e) throws InvalidStructureException{
		// The whole body is guarded so that a null element, whose getTagName call throws
		// NullPointerException, is reported as InvalidStructureException instead.
		try{
			ServerInfo sli = new ServerInfo();
			if(!e.getTagName().equals("ServerInfo")){
				throw new InvalidStructureException("this is not ServerInfo.");
			}
			String value = null;
			value = e.getAttribute("HostName");
			sli.setHostName(value);
			value = e.getAttribute("Port");
			// A missing or non-numeric Port skips setPort and leaves the port the new ServerInfo
			// started with, while HostName is stored even when it is empty.
			try{
				sli.setPort(Integer.valueOf(value));
			}catch(NumberFormatException ex){
				
			}
			return sli;
		}catch(NullPointerException ex){
			throw new InvalidStructureException();
		}
	}
	/**
	 * ServerInfo→Document
	 * @param sli
	 * @return Document
	 */
	public static Document createDocument(ServerInfo sli){
		Document document = createNewDocument("ServerInfo");
		Element root = document.getDocumentElement();
		root.setAttribute("HostName",sli.getHostName());
		// The port is written as decimal text, the form Integer.valueOf reads back in
		// createServerInfo.
		root.setAttribute("Port", String.valueOf(sli.getPort()));
		return document;
	}
}
