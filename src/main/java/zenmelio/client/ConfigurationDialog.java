/*
 * Modal settings dialog with one tab that holds a login-name field and sound and BGM checkboxes,
 * plus OK and Cancel buttons. A caller fills it with setConfigurationInfo and then calls
 * showDialog, which blocks until a button hides the dialog. On APPROVE_OPTION the caller reads the
 * edited values back with getConfigurationInfo. All visible text comes from the BUserInterface's
 * translate.
 */
package zenmelio.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ConfigurationDialog extends JDialog implements ActionListener {

	public static final int CANCEL_OPTION = 0;
	public static final int APPROVE_OPTION = 1;
	public static final int ERROR_OPTION = 2;
	
	private JPanel genericPane; 
	
	private JTextField defaultLoginNameF;
	/**効果音**/
	private JCheckBox soundB;
	/**BGM**/
	private JCheckBox bgmB;
	
	private JButton okB;
	private JButton cancelB;
	
	private ServerInfo serverLinkInfo;
	/**
	 * Result of the most recent showDialog call; only the OK button sets it to APPROVE_OPTION.
	 */
	private int flag = CANCEL_OPTION;
	private ConfigurationInfo config;
	private BUserInterface userinterface;
	/**
	 * コンストラクタ
	 * @param userinterface ユーザーインターフェース
	 */
	public ConfigurationDialog(BUserInterface userinterface){
		// userinterface must be stored before initialize runs, because initialize calls translate
		// for every caption.
		this.userinterface = userinterface;
		setSize(400, 300);
		serverLinkInfo = new ServerInfo();
		initialize();
	}
	/**
	 * 初期化
	 */
	public void initialize(){
		setTitle(userinterface.translate("configuration"));
		okB = new JButton(userinterface.translate("ok"));
		cancelB = new JButton(userinterface.translate("cancel"));
		JLabel defaultLoginNameL = new JLabel(userinterface.translate("default_login_name"));
		defaultLoginNameF = new JTextField("Zenmelio");
		soundB = new JCheckBox(userinterface.translate("sound"));
		bgmB = new JCheckBox(userinterface.translate("bgm"));
		genericPane = new JPanel();
		
		GridBagLayout gbl;
		GridBagConstraints gbc;
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill=GridBagConstraints.NONE;
		// The left column holds the name label, the sound checkbox and the BGM checkbox in rows 0
		// to 2. The text field then goes back to row 0 in column 1 and is the only control that
		// stretches horizontally.
		gbc.gridx=0;gbc.gridy=0;
		gbl.setConstraints(defaultLoginNameL,gbc);
		gbc.gridy++;gbl.setConstraints(soundB,gbc);
		gbc.gridy++;gbl.setConstraints(bgmB,gbc);
		gbc.gridy-=2;gbc.gridx++;
		gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(defaultLoginNameF,gbc);
		genericPane.setLayout(gbl);
		
		genericPane.add(defaultLoginNameL);
		genericPane.add(defaultLoginNameF);
		genericPane.add(soundB);
		genericPane.add(bgmB);
		
		JTabbedPane upperPane = new JTabbedPane();
		upperPane.add(userinterface.translate("generic"),genericPane);
		
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=0;gbc.gridy=0;
		// The tab pane spans four columns and takes all the extra space. OK and Cancel sit in the
		// row below it at columns 0 and 1 and do not stretch.
		gbc.gridwidth=4;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbl.setConstraints(upperPane,gbc);
		gbc.gridwidth=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.gridy++;
		gbl.setConstraints(okB,gbc);gbc.gridx++;
		gbl.setConstraints(cancelB,gbc);
		
		getContentPane().setLayout(gbl);
		getContentPane().add(upperPane);
		getContentPane().add(okB);
		getContentPane().add(cancelB);

		okB.addActionListener(this);
		cancelB.addActionListener(this);
	}
	/**
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==okB){
			flag = APPROVE_OPTION;
			setVisible(false);
		}else if(e.getSource()==cancelB){
			setVisible(false);
		}
	}
	/**
	 * ConfigurationInfoを画面に反映する
	 * @param ci ConfigurationInfo
	 */
	public void setConfigurationInfo(ConfigurationInfo ci){
		defaultLoginNameF.setText(ci.getDefaultLoginName());
		soundB.setSelected(ci.isSound());
		bgmB.setSelected(ci.isBgm());
	}	
	/**
	 * モーダルで表示する
	 * @return APPROVE_OPTION または CANCEL_OPTION
	 */
	public int showDialog(){
		// The previous modality is saved and restored afterwards, so the dialog is modal only for
		// the length of this call.
		boolean b = isModal();
		setModal(true);
		// flag is reset before showing, so closing the window without pressing a button returns
		// CANCEL_OPTION.
		flag = CANCEL_OPTION;
		// While the dialog is modal, show blocks and returns only once the dialog is hidden by
		// actionPerformed or by closing the window.
		show();
		setModal(b);
		return flag;
	}
	/**
	 * 画面の内容からConfigurationInfoを作る
	 * @return ConfigurationInfo
	 */
	public ConfigurationInfo getConfigurationInfo(){
		// Only the three on-screen values come from the dialog. The server link and resource path
		// are the defaults of a new ConfigurationInfo, not the values passed to
		// setConfigurationInfo.
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.setDefaultLoginName(defaultLoginNameF.getText());
		ci.setSound(soundB.isSelected());
		ci.setBgm(bgmB.isSelected());
		return ci;
	}	
}
