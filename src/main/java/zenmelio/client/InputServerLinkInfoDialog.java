/*
 * A modal-capable dialog for editing one server list entry: a label, a host name and a port, with
 * OK and Cancel buttons. A caller fills the fields through setLabel and setServerLinkInfo, calls
 * showInputDialog, which blocks until a button hides the dialog, and reads getLabel, getHostName
 * and getPort only if APPROVE_OPTION came back. The flag field carries which button was pressed
 * from actionPerformed back to showInputDialog.
 */
package zenmelio.client;

import zenmelio.common.DataManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * サーバーの情報を入力するダイアログ
 * Label, host name and port of a server list entry.
 *
 */
public class InputServerLinkInfoDialog extends JDialog implements ActionListener {

	public static final int CANCEL_OPTION = 0;
	public static final int APPROVE_OPTION = 1;

	private JTextField labelF;
	private JTextField hostNameF;
	private JTextField portF;

	private JButton okB;
	private JButton cancelB;

	/**
	 * Only the OK button sets this to APPROVE_OPTION; showInputDialog resets it first, so an
	 * earlier OK cannot leak into a later Cancel.
	 */
	private int flag = CANCEL_OPTION;
	/**
	 * コンストラクタ
	 * @param modal
	 */
	public InputServerLinkInfoDialog(boolean modal){
		setModal(modal);
		setSize(300, 160);
		initialize();
	}
	/**
	 * 初期化
	 */
	public void initialize(){
		setTitle("Server");
		okB = new JButton("OK");
		cancelB = new JButton("Cancel");
		JLabel labelL = new JLabel("Label");
		JLabel hostNameL = new JLabel("Host name");
		JLabel portL = new JLabel("Port");
		labelF = new JTextField();
		hostNameF = new JTextField();
		portF = new JTextField("9200");

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// Column 0 holds the three captions on rows 0 to 2 at their natural size.
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=0;gbc.gridy=0;
		gbl.setConstraints(labelL,gbc);
		gbc.gridy++;gbl.setConstraints(hostNameL,gbc);
		gbc.gridy++;gbl.setConstraints(portL,gbc);
		// Back to row 0 in column 1, where the fields span two columns and stretch with the
		// dialog's width.
		gbc.gridy-=2;gbc.gridx++;
		gbc.gridwidth=2;
		gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(labelF,gbc);
		gbc.gridy++;gbl.setConstraints(hostNameF,gbc);
		gbc.gridy++;gbl.setConstraints(portF,gbc);
		// The buttons sit on row 3, OK in column 1 and Cancel in column 2, without stretching.
		gbc.gridwidth=1;
		gbc.weightx = 0; gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		gbl.setConstraints(okB,gbc);gbc.gridx++;
		gbl.setConstraints(cancelB,gbc);

		getContentPane().setLayout(gbl);
		getContentPane().add(labelL);
		getContentPane().add(labelF);
		getContentPane().add(hostNameL);
		getContentPane().add(hostNameF);
		getContentPane().add(portL);
		getContentPane().add(portF);
		getContentPane().add(okB);
		getContentPane().add(cancelB);

		okB.addActionListener(this);
		cancelB.addActionListener(this);
	}
	/**
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// Both buttons just hide the dialog; closing it any other way leaves flag at
		// CANCEL_OPTION.
		if(e.getSource()==okB){
			flag = APPROVE_OPTION;
			setVisible(false);
		}else if(e.getSource()==cancelB){
			setVisible(false);
		}
	}
	/**
	 * モーダルで表示する
	 * @return APPROVE_OPTION または CANCEL_OPTION
	 */
	public int showInputDialog(){
		boolean b = isModal();
		// setVisible(true) blocks only for a modal dialog, so modality is forced for this call and
		// the constructor's choice is restored afterwards.
		setModal(true);
		flag = CANCEL_OPTION;
		setVisible(true);
		setModal(b);
		return flag;
	}
	/**
	 * ラベル
	 * @param label
	 */
	public void setLabel(String label){
		labelF.setText(label);
	}
	/**
	 * ホスト名とポートを画面に反映する
	 * @param sli ServerInfo
	 */
	public void setServerLinkInfo(ServerInfo sli){
		hostNameF.setText(sli.getHostName());
		portF.setText(String.valueOf(sli.getPort()));
	}
	/**
	 * ラベル
	 * @return
	 */
	public String getLabel(){
		return labelF.getText();
	}
	/**
	 * ホスト名
	 * @return
	 */
	public String getHostName(){
		return hostNameF.getText();
	}
	/**
	 * ポート(数字でなければ9200)
	 * @return
	 */
	public int getPort(){
		// Text that is not an integer, such as "" or "abc", falls back to DataManager.DEFAULT_PORT
		// instead of throwing.
		try{
			return Integer.parseInt(portF.getText());
		}catch(NumberFormatException e){
			return DataManager.DEFAULT_PORT;
		}
	}
}
