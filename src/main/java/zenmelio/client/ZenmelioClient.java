/*
 * Builds the Swing client window: a stage panel, a read-only message log and a one-line chat
 * field, plus menus for connecting, configuration, saved and official server lists, and help. The
 * constructor loads the translator, the configuration and both server lists, then builds the
 * server menus. Every menu item reports to actionPerformed through its action command string, and
 * each server entry carries its list index in that string. Keys typed into the chat field either
 * edit a message or are forwarded to the stage panel. XML resources are read from and written to a
 * work folder when one is given, and bundled defaults are used otherwise.
 */
package zenmelio.client;

import zenmelio.common.DataManager;
import zenmelio.common.InvalidStructureException;
import zenmelio.common.XMLConverter;
import zenmelio.common.util.LanguageTranslator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Is passed to the stage panel and the server info panel as their BUserInterface, and listens to
 * its own menu items and chat field.
 */
public class ZenmelioClient extends JApplet implements ActionListener,KeyListener,BUserInterface{
	public static final String RESOURCE_CONFIGURATIONINFO= "ConfigurationInfo.xml";
	public static final String RESOURCE_SERVERINFOLIST= "ServerInfoList.xml";
	public static final String RESOURCE_OFFICIALSERVERINFOLIST= "OfficialServerInfoList.xml";
	private BStagePanel stagePanel;
	private JTextField messageField;
	private JTextArea messageArea;
	private ZenmelioHelp zenmelioHelp;
	private JMenu serverInfoMenu;
	private JMenu officialServerInfoMenu;
	
	private JDialog serverInfoDialog;
	private ServerInfoPanel serverInfoPanel;
	/**
	 * User-editable list that is saved to the work folder; the official list below is downloaded
	 * and only shown read-only.
	 */
	private ServerInfoList serverInfoList;
	private ServerInfoList officialServerInfoList;
	private ConfigurationDialog configurationDialog;
	private ConfigurationInfo configurationInfo;
	private LanguageTranslator languageTranslator;
	
	/**
	 * Folder for saved XML; it is null when built by the no-argument constructor, and then nothing
	 * is saved and bundled defaults are used.
	 */
	private File workDir;
	
	/**
	 * コンストラクタです。
	 */
	public ZenmelioClient(){
		// Without a work folder, resources come only from the class path.
		constracter();
	}
	
	public ZenmelioClient(File workDir){
		this.workDir=workDir;
		constracter();
	}
	
	private void constracter(){
		
		// Loaded first because every menu label and dialog text below goes through translate.
		languageTranslator=getLanguageTranslator();
		
		URL helpURL=getClass().getClassLoader().getResource("help.utf8.txt");
		// The help dialog exists only if the bundled help text is found; otherwise version_info
		// does nothing.
		if(helpURL!=null){
			zenmelioHelp=new ZenmelioHelp(helpURL);
		}
		
		messageField=new JTextField();
		messageArea=new JTextArea();
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		stagePanel=new BStagePanel(this);
		
		JScrollPane messagePane=new JScrollPane(messageArea,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Dimension dim=new Dimension(stagePanel.getPreferredSize());
		// The log gets a quarter of the stage height, so a 400-pixel stage gives a 100-pixel log;
		// using it as the minimum too keeps GridBagLayout from collapsing the log.
		dim.height =dim.height/4;
		
		messagePane.setPreferredSize(dim);
		messagePane.setMinimumSize(dim);
		
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gc=new GridBagConstraints();
		gc.fill=GridBagConstraints.BOTH;
		gc.gridx=0;
		gc.gridy=0;
		gc.weightx=1.0;
		// Three rows: only the stage (weighty 1.0) takes extra vertical space, while the log and
		// chat field keep their heights.
		gc.weighty=1.0;
		gbl.setConstraints(stagePanel,gc);
		
		gc.gridy++;
		gc.weightx=1.0;
		gc.weighty=0.0;
		gbl.setConstraints(messagePane,gc);
		
		gc.fill=GridBagConstraints.HORIZONTAL;
		gc.gridy++;
		gc.weighty=0.0;
		gbl.setConstraints(messageField,gc);
		
		getContentPane().setLayout(gbl);
		getContentPane().add(stagePanel);
		getContentPane().add(messagePane);
		getContentPane().add(messageField);
		
		// The chat field starts read-only; the first Enter in keyTyped switches it into editing
		// mode.
		messageField.setEditable(false);
		
		
		// Forces heavyweight popups so menus are not hidden behind heavyweight components in the
		// content pane.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
		JMenuBar menubar=new JMenuBar();
		JMenu menu=new JMenu(translate("menu"));
		JMenuItem connectItem= new JMenuItem(translate("connect"));
		connectItem.setActionCommand("connect");
		JMenuItem disconnectItem= new JMenuItem(translate("disconnect"));
		disconnectItem.setActionCommand("disconnect");
		JMenuItem configItem= new JMenuItem(translate("configuration"));
		configItem.setActionCommand("configuration");
		serverInfoMenu= new JMenu(translate("server_info"));
		officialServerInfoMenu= new JMenu(translate("official_server_info"));
		JMenu help=new JMenu(translate("help"));
		JMenuItem aboutItem= new JMenuItem(translate("version_info"));
		aboutItem.setActionCommand("version_info");
		
		menu.add(connectItem);
		menu.add(disconnectItem);
		menu.add(configItem);
		help.add(aboutItem);
		menubar.add(menu);
		menubar.add(officialServerInfoMenu);
		menubar.add(serverInfoMenu);
		menubar.add(help);
		setJMenuBar(menubar);
		
		connectItem.addActionListener(this);
		disconnectItem.addActionListener(this);
		configItem.addActionListener(this);
		aboutItem.addActionListener(this);
		
		messageField.addKeyListener(this);
		
		// Focus landing on the stage or the log is handed to the chat field, because the key
		// listener is attached only there and forwards keys to the stage panel from keyPressed and
		// keyReleased.
		FocusAdapter fa=new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				messageField.requestFocusInWindow();
			}
		};
		stagePanel.addFocusListener(fa);
		messageArea.addFocusListener(fa);
		messageField.requestFocusInWindow();
		
		// Modal, so show() in actionPerformed blocks until the user closes it, and the list can be
		// saved afterwards.
		serverInfoDialog= new JDialog();
		serverInfoDialog.setModal(true);
		serverInfoPanel= new ServerInfoPanel(serverInfoDialog,this);
		
		serverInfoDialog.setSize(400,400);
		serverInfoDialog.setTitle(translate("manage_server_info"));
		serverInfoDialog.getContentPane().add(serverInfoPanel);
		
		configurationDialog=new ConfigurationDialog(this);
		
		// The configuration must be loaded before the official list, because a download needs its
		// dynamic resource path; a malformed file falls back to default settings.
		try{
			configurationInfo=ClientXMLConverter.createConfigurationInfo(loadResource(RESOURCE_CONFIGURATIONINFO));
		}catch(InvalidStructureException e){
			configurationInfo=new ConfigurationInfo();
		}
		
		stagePanel.setEnableSound(configurationInfo.isSound());
		stagePanel.setEnableBGM(configurationInfo.isBgm());
		
		// A null element means there is no work folder, the download was declined or failed, or
		// the file was unreadable; each of these gives an empty list.
		try{
			Element element=loadDynamicResource(RESOURCE_OFFICIALSERVERINFOLIST);
			if(element!=null){
				officialServerInfoList=ClientXMLConverter.createServerInfoList(element);
			}else{
				officialServerInfoList=new ServerInfoList();
			}
		}catch(InvalidStructureException e){
			e.printStackTrace();
			officialServerInfoList=new ServerInfoList();
		}
		updateOfficialServerInfo();
		
		// Unlike the official list, loadResource returns an element or throws, falling back to the
		// bundled default.
		try{
			serverInfoList=ClientXMLConverter.createServerInfoList(loadResource(RESOURCE_SERVERINFOLIST));
		}catch(InvalidStructureException e){
			e.printStackTrace();
			serverInfoList=new ServerInfoList();
		}
		updateServerInfo();
	}
	
	
	/**
	 * Dispatches on the action command set by the menu items; unknown commands are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("connect")){
			String arg = JOptionPane.showInputDialog(this, translate("input_server_address"), "server.example:9200");
			if(arg==null)return;
			String name =JOptionPane.showInputDialog(this, translate("input_login_name"), configurationInfo.getDefaultLoginName());
			if(name==null)return;
			
			// Limit 2 splits only at the first colon. "host:9300" gives port 9300, while "host",
			// "host:abc" or "host:1:2" keep DataManager.DEFAULT_PORT, because a missing or
			// unparsable part is skipped.
			String[] tmp=arg.split("[:]",2);
			int port=DataManager.DEFAULT_PORT;
			if(tmp.length>1){
				try{
					port=Integer.parseInt(tmp[1]);					
				}catch(NumberFormatException exp){
				}
			}
			
			stagePanel.startSession(tmp[0],port,name);
		}else if(e.getActionCommand().equals("disconnect")){
			stagePanel.stopSession();
		}else if(e.getActionCommand().equals("configuration")){
			configurationDialog.setConfigurationInfo(configurationInfo);
			
			// Settings are applied and saved only on approval; cancelling leaves the current
			// ConfigurationInfo untouched.
			if(configurationDialog.showDialog()==ConfigurationDialog.APPROVE_OPTION){
				configurationInfo=configurationDialog.getConfigurationInfo();
			
				stagePanel.setEnableSound(configurationInfo.isSound());
				stagePanel.setEnableBGM(configurationInfo.isBgm());
				saveResource(RESOURCE_CONFIGURATIONINFO,ClientXMLConverter.createDocument(configurationInfo).getDocumentElement());
			}
		}else if(e.getActionCommand().equals("show_server_info")){
			serverInfoPanel.setServerInfoList(serverInfoList);
			serverInfoPanel.setEditableList(true);
			serverInfoDialog.show();
			// Runs after the modal dialog closes, so the list as it stands then is written out and
			// the menu is rebuilt to match it.
			saveResource(RESOURCE_SERVERINFOLIST,ClientXMLConverter.createDocument(serverInfoList).getDocumentElement());
			updateServerInfo();
		}else if(e.getActionCommand().indexOf("jump_server_info_")==0){
			String tmp=e.getActionCommand();
			// Strips the 17-character prefix "jump_server_info_", leaving the index appended by
			// updateServerInfo; any exception from parsing or lookup is printed and the action is
			// dropped.
			tmp=tmp.substring(17,tmp.length());
			
			ServerInfo sli;
			try{
				int i=Integer.parseInt(tmp);
				sli=serverInfoList.get(i);
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			
			String name =JOptionPane.showInputDialog(this, translate("input_login_name"), configurationInfo.getDefaultLoginName());
			if(name==null)return;
			
			stagePanel.startSession(sli.getHostName(),sli.getPort(),name);
		}else if(e.getActionCommand().equals("show_official_server_info")){
			serverInfoPanel.setServerInfoList(officialServerInfoList);
			// The official list is shown read-only and is never saved from here.
			serverInfoPanel.setEditableList(false);
			serverInfoDialog.show();
			updateServerInfo();
		}else if(e.getActionCommand().equals("update_official_server_info")){
			try{
				// On success the menu is rebuilt and the method returns; either failure falls
				// through to the download_failed message.
				Element element=downloadDynamicResource(RESOURCE_OFFICIALSERVERINFOLIST);
				officialServerInfoList=ClientXMLConverter.createServerInfoList(element);
				updateOfficialServerInfo();
				return;
			}catch(InvalidStructureException ex){
				ex.printStackTrace();
			}catch(IOException ex){
				ex.printStackTrace();
			}
			
			JOptionPane.showMessageDialog(this,translate("download_failed"));
		}else if(e.getActionCommand().indexOf("jump_official_server_info_")==0){
			String tmp=e.getActionCommand();
			// 26 is the length of "jump_official_server_info_"; the rest is the index set by
			// updateOfficialServerInfo.
			tmp=tmp.substring(26,tmp.length());
			
			ServerInfo sli;
			try{
				int i=Integer.parseInt(tmp);
				sli=officialServerInfoList.get(i);
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			
			String name =JOptionPane.showInputDialog(this, translate("input_login_name"), configurationInfo.getDefaultLoginName());
			if(name==null)return;
			
			stagePanel.startSession(sli.getHostName(),sli.getPort(),name);
		}else if(e.getActionCommand().equals("version_info")){
			if(zenmelioHelp!=null){
				zenmelioHelp.setVisible(true);
			}
		}
	}
	
	/**
	 * Rebuilds the official menu from scratch so that each entry's index in its action command
	 * matches the current list; it must run again whenever officialServerInfoList is replaced.
	 */
	private void updateOfficialServerInfo(){
		officialServerInfoMenu.removeAll();
		
		JMenuItem manageServerInfo= new JMenuItem(translate("show_server_info"));
		manageServerInfo.setActionCommand("show_official_server_info");
		manageServerInfo.addActionListener(this);
		
		JMenuItem updateServerInfo= new JMenuItem(translate("update_official_server_info"));
		updateServerInfo.setActionCommand("update_official_server_info");
		updateServerInfo.addActionListener(this);
		
		officialServerInfoMenu.add(manageServerInfo);
		officialServerInfoMenu.add(updateServerInfo);
		officialServerInfoMenu.addSeparator();
		
		for(int i=0;i<officialServerInfoList.size();i++){
			JMenuItem entry;
			entry= new JMenuItem(officialServerInfoList.get(i).toString());
			entry.setActionCommand("jump_official_server_info_"+i);
			entry.addActionListener(this);
			officialServerInfoMenu.add(entry);
		}
	}
	
	/**
	 * Uses the same index scheme as updateOfficialServerInfo for the editable list, without the
	 * download item.
	 */
	private void updateServerInfo(){
		serverInfoMenu.removeAll();
		
		JMenuItem manageServerInfo= new JMenuItem(translate("show_server_info"));
		manageServerInfo.setActionCommand("show_server_info");
		manageServerInfo.addActionListener(this);
		serverInfoMenu.add(manageServerInfo);
		
		serverInfoMenu.addSeparator();
		
		for(int i=0;i<serverInfoList.size();i++){
			JMenuItem entry;
			entry= new JMenuItem(serverInfoList.get(i).toString());
			entry.setActionCommand("jump_server_info_"+i);
			entry.addActionListener(this);
			serverInfoMenu.add(entry);
		}
	}
	
	/**
	 * @return Returns the stagePanel.
	 */
	public BStagePanel getStagePanel() {
		return stagePanel;
	}

	/**
	 * @param e	イベントです。
	 */
	public void keyTyped(KeyEvent e) {
		// Enter toggles the field: the first Enter makes it editable, and the next one sends any
		// non-empty text to the stage panel and locks the field again; Escape discards the text
		// while editing.
		if(e.getKeyChar()=='\n'){
			if(messageField.isEditable()){
				String message=messageField.getText();
				if(message.length()>0)stagePanel.setMessage(message);
				messageField.setText("");
				messageField.setEditable(false);
			}else{
				messageField.setEditable(true);
			}
		}else if(e.getKeyChar()==KeyEvent.VK_ESCAPE){
			if(messageField.isEditable()){
				messageField.setText("");
				messageField.setEditable(false);
			}
		}
	}
	
	/**
	 * @param e	イベントです。
	 */
	public void keyPressed(KeyEvent e) {
		// While a message is being typed, keys are not passed to the stage panel.
		if(messageField.isEditable())return;
		stagePanel.keyPressed(e);
	}
	
	/**
	 * @param e	イベントです。
	 */
	public void keyReleased(KeyEvent e) {
		if(messageField.isEditable())return;
		stagePanel.keyReleased(e);
	}

	public void outputMessage(String message) {
		messageArea.append(message+"\n");
		// Moving the caret to the end scrolls the log to the newest line.
		messageArea.setCaretPosition(messageArea.getText().length());
	}
	
	public String translate(String key){
		return languageTranslator.translate(key);
	}

	public String translate(String key,String[] opt){
		return languageTranslator.translate(key,opt);
	}
	
	/**
	 * ワークフォルダから指定した名前のリソースを取得します。
	 * 既定のリソースが読めない場合、例外が発生します。<br>
	 * ワークフォルダ内に有効なファイルが有れば、それを返します。<br>
	 * なければ、CodeBase内から検索し、それを新規に
	 * ワークフォルダ内に作ります。
	 * @param name
	 * @return Element
	 */
	private Element loadResource(String name){
		// A readable copy in the work folder wins; parse or read errors fall through to the
		// bundled default.
		if(workDir!=null){
			File file=new File(workDir+"/"+name);
			try{
				return XMLConverter.readXML(file);
			}catch(SAXParseException e){
			}catch(IOException e){
				//ファイルが無いかも
			}
		}
		try{
			// The bundled copy carries a "default." prefix and is written into the work folder, if
			// there is one, so later loads find it there; failing to read it is fatal.
			Element element=XMLConverter.readXML(getClass().getClassLoader().getResource("default."+name));
			if(saveResource(name,element)){
				outputMessage(name+" is created.");
			}
			return element;
		}catch(SAXParseException e){
			throw new RuntimeException(e);
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 指定した名前のリソースをワークフォルダ内に保存します。
	 * @param name
	 * @param element
	 * @return boolean
	 */
	private boolean saveResource(String name,Element element){
		// Returns false, writing nothing, when there is no work folder or the write fails.
		if(workDir!=null){
			File file=new File(workDir+"/"+name);
			try{
				XMLConverter.writeXML(file,element.getOwnerDocument());
				return true;
			}catch(IOException e){
			}
		}
		return false;
	}
	
	/**
	 * ワークフォルダから指定した名前のリソースを取得します。<br>
	 * ファイルが無いときはダウンロードを確認し、取得できなければNULLを返します。
	 * @param name
	 * @return Element
	 */
	private Element loadDynamicResource(String name){
		if(workDir!=null){
			// The file name carries the protocol version as a prefix, so each protocol version has
			// its own cached copy.
			File file=new File(workDir+"/"+DataManager.getProtocolVersion()+"_"+name);
			if(!file.exists()){
				// Only a missing file prompts the user; declining or a failed download yields
				// null.
				String msg=translate("do_you_download",new String[]{translate("official_server_info")});
				if(JOptionPane.showConfirmDialog(this,msg, "Question", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
					return null;
				}else{
					try{
						return downloadDynamicResource(name);
					}catch(IOException e){
						return null;
					}
				}
			}
			// An existing but unreadable file also yields null, without offering a download.
			try{
				return XMLConverter.readXML(file);
			}catch(SAXParseException e){
			}catch(IOException e){
				//ファイルが無いかも
			}
		}
		return null;
	}
	
	/**
	 * ダイナミックリソースを取得します。
	 * @param name
	 * @return Element
	 * @throws IOException
	 */
	private Element downloadDynamicResource(String name)throws IOException{
		// Fetched from the configured dynamic resource path under the same version-prefixed name
		// as the local cache, then saved there before the success message.
		URL url=new URL(configurationInfo.getDynamicResourcePath()+"/"+DataManager.getProtocolVersion()+"_"+name);
		try{
			Element element=XMLConverter.readXML(url);
			
			saveDynamicResource(name,element);
			JOptionPane.showMessageDialog(this,translate("download_success"));
			return element;
		}catch(SAXParseException e){
			// Parse errors are rethrown as IOException, so callers handle a single failure type.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * 指定した名前のダイナミックリソースをワークフォルダ内に保存します。
	 * @param name
	 * @param element
	 * @return boolean
	 */
	private boolean saveDynamicResource(String name,Element element){
		if(workDir!=null){
			File file=new File(workDir+"/"+DataManager.getProtocolVersion()+"_"+name);
			try{
				XMLConverter.writeXML(file,element.getOwnerDocument());
				return true;
			}catch(IOException e){
			}
		}
		return false;
	}

	/**
	 * Static so it can be used without a client instance. It tries the phrase file for the default
	 * locale's language (for language ja, PhraseDic_ja.xml), then PhraseDic.xml, and returns an
	 * empty translator if neither is found or the file cannot be read.
	 */
	public static LanguageTranslator getLanguageTranslator(){
		URL in=LanguageTranslator.class.getClassLoader().getResource("PhraseDic_"+Locale.getDefault().getLanguage()+".xml");
		if(in==null){
			in=LanguageTranslator.class.getClassLoader().getResource("PhraseDic.xml");
		}
		if(in==null){
			return new LanguageTranslator();
		}else{
			try{
				return ClientXMLConverter.createLanguageTranslator(XMLConverter.readXML(in));
			}catch(InvalidStructureException e){
				e.printStackTrace();
			}catch(SAXParseException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			return new LanguageTranslator();
		}
	}
	
	public static void main(String args[]) {
		JFrame dt=new JFrame();
		// Standalone runs keep their XML in .zenmelio under the user's home folder.
		File workDir=new File(System.getProperty("user.home")+"/.zenmelio");
		if(!workDir.exists())workDir.mkdir();
		ZenmelioClient bc=new ZenmelioClient(workDir);
		dt.getContentPane().add(bc);
		dt.setTitle("Zenmelio build "+DataManager.getBuildNumber());
		dt.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		dt.setVisible(true);
		// The frame is sized to the applet's preferred size once visible, then focus goes to the
		// chat field so key input reaches the stage panel.
		dt.setSize(dt.getPreferredSize());
		dt.validate();
		
		bc.messageField.requestFocusInWindow();
	}
}
