/*
 * Shows a small dialog with the status of one server, titled with its host and port. startCheck
 * queries the server on a new thread and compares protocol versions. On a match it requests the
 * stage state and lists the login and note messages, the client count, and each player's name and
 * score. The fetched state is kept for getBstageState.
 */
package zenmelio.client;

import zenmelio.common.BStageState;
import zenmelio.common.BodyState;
import zenmelio.common.DataManager;
import zenmelio.common.util.CompressedInputStream;
import zenmelio.common.util.CompressedOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ZenmelioServerInfo extends JDialog {
	private ServerInfo sli;
	private JTextArea textArea;
	private BUserInterface userinterfase;
	private BStageState bstageState;
	
	/**
	 * @param sli
	 */
	public ZenmelioServerInfo(BUserInterface userinterface, ServerInfo sli){
		this.userinterfase=userinterface;
		this.sli=sli;
		setTitle(sli.getHostName()+":"+sli.getPort());
		setSize(300,300);
		
		textArea=new JTextArea();
		textArea.setLineWrap(true);
		JScrollPane textPane=new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textArea.setEditable(false);
		getContentPane().add(textPane);
	}
	
	/**
	 * @return Returns the BStageState.
	 */
	public BStageState getBstageState() {
		// Null until a check has read the state; it stays null after a version mismatch or an
		// error.
		return bstageState;
	}

	public void startCheck(){
		new Thread(){
			public void run(){
				Socket socket=null;
				try{
					socket=new Socket(sli.getHostName(),sli.getPort());
					// Reads wait at most 5000 ms, so a silent server ends in the network error
					// message rather than a stuck thread.
					socket.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(new CompressedInputStream(socket.getInputStream()));
					DataOutputStream out = new DataOutputStream(new CompressedOutputStream(socket.getOutputStream()));
					String protocol=in.readUTF();	//プロトコルの確認
					textArea.append(userinterfase.translate("protocol_version")+" : "+protocol+"\n");
					// The request is sent only when the server's version string equals this
					// client's; otherwise both versions are shown and nothing more is read.
					if(DataManager.getProtocolVersion().equals(protocol)){
						out.writeByte(DataManager.REQUEST_BSTAGESTATE);
						// Flushed so that the request byte passes through the compressing stream
						// before the reply is awaited.
						out.flush();
						
						bstageState=DataManager.inputBStageState(in);
						BodyState[] bs=bstageState.getBodyStates();
						
						textArea.append(userinterfase.translate("login_message",new String[]{bstageState.getLoginMessage()})+"\n");
						textArea.append(userinterfase.translate("note_message",new String[]{bstageState.getNoteMessage()})+"\n");
						
						// The client count is shown as current over maximum, so 3 players on an
						// 8-client server give 3/8.
						textArea.append(userinterfase.translate("clients_num",new String[]{bs.length+"/"+bstageState.getMaxClients()})+"\n");
						
						textArea.append(userinterfase.translate("name")+" : "+userinterfase.translate("score")+"\n");
						
						for(int i=0;i<bs.length;i++){
							textArea.append(bs[i].getName()+" : "+bs[i].getScore()+"\n");
						}
					}else{
						textArea.append(userinterfase.translate("different_protocol_version",new String[]{DataManager.getProtocolVersion(),protocol})+"\n");
					}
					
					in.close();
					out.close();
					socket.close();
				}catch(Exception e){
					textArea.append(userinterfase.translate("network_error")+"\n");
					e.printStackTrace();
					try{
						if(socket!=null && socket.isConnected())socket.close();
					}catch(IOException e2){
					}
				}
			}
		}.start();
	}
}
