/*
 * Applet that shows a ServerInfoPanel filled from its "servers" parameter. It also acts as the
 * panel's BUserInterface: messages are printed to standard output, and text is translated with a
 * dictionary loaded from the class path during construction.
 */
package zenmelio.client;

import zenmelio.common.DataManager;
import zenmelio.common.InvalidStructureException;
import zenmelio.common.XMLConverter;
import zenmelio.common.util.LanguageTranslator;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JApplet;

import org.xml.sax.SAXParseException;

/**
 * ServerInfoPanelを内蔵したアプレットです
 *
 */
public class ServerInfoApplet extends JApplet implements BUserInterface{
	/**ServerInfoPanel**/
	private ServerInfoPanel serverInfoPanel;
	/**辞書**/
	private LanguageTranslator languageTranslator;
	/**
	 * コンストラクタ
	 */
	public ServerInfoApplet(){
		// The dictionary is loaded before the panel is built, so translate calls made through this
		// applet have a dictionary from the start.
		languageTranslator = getLanguageTranslator();
		serverInfoPanel = new ServerInfoPanel(this,this,true);
		getContentPane().add(serverInfoPanel);
	}

	public void init(){
		super.init();
		ServerInfoList sil = new ServerInfoList();
		String servers = getParameter("servers");
		if(servers==null){
			serverInfoPanel.setServerInfoList(sil);
			return;
		}
		// Entries are separated by commas and written as label:host[:port]. Splitting with a limit
		// of 3 keeps any further colons inside the port text. "Main:host1:4000" gives port 4000
		// and "Main:host1" gives DataManager.DEFAULT_PORT, while "host1" alone or a non-numeric
		// port drops the entry.
		String[] svs = servers.split("[,]");
		for(int i=0;i<svs.length;i++){
			String[] t = svs[i].split(":",3);
			if(t.length>=2){
				ServerInfoEntry sie = new ServerInfoEntry();
				sie.setLabel(t[0]);
				sie.setHostName(t[1]);
				int port = DataManager.DEFAULT_PORT;
				if(t.length>=3){
					try{
						port = Integer.parseInt(t[2]);
					}catch(NumberFormatException e){
						continue;
					}
				}
				sie.setPort(port);
				sil.add(sie);
			}
		}

		serverInfoPanel.setServerInfoList(sil);
		// Server states are requested and row 0 is selected only when the parameter exists; a null
		// parameter has already returned early with an empty list.
		serverInfoPanel.getAllServerState();
		serverInfoPanel.select(0);
		
	}
	public void outputMessage(String message){
		System.out.println(message);
	}
	public String translate(String key, String[] opt){
		return languageTranslator.translate(key, opt);
	}
	public String translate(String key){
		return languageTranslator.translate(key);
	}

	/**
	 * Looks first for PhraseDic_<language>.xml for the default locale and then for PhraseDic.xml.
	 * If neither is found, or reading or parsing fails, an empty LanguageTranslator is returned.
	 */
	public static LanguageTranslator getLanguageTranslator(){
		URL in;
		in = LanguageTranslator.class.getClassLoader().getResource("PhraseDic_"+Locale.getDefault().getLanguage()+".xml");
		if(in==null){
			in = LanguageTranslator.class.getClassLoader().getResource("PhraseDic.xml");
		}
		if(in==null){
			return new LanguageTranslator();
		}else{
			try{
				return ClientXMLConverter.createLanguageTranslator(XMLConverter.readXML(in));
			}catch(InvalidStructureException e){
				e.printStackTrace();
				return new LanguageTranslator();
			} catch (SAXParseException e) {
				e.printStackTrace();
				return new LanguageTranslator();
			}catch (IOException e) {
				e.printStackTrace();
				return new LanguageTranslator();
			}
		}
	}
}
