/*
 * Shows a fixed-size, read-only help dialog whose text is read once, as UTF-8, from the given URL
 * when the dialog is constructed.
 */
package zenmelio.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ZenmelioHelp extends JDialog {
	
	public ZenmelioHelp(URL url){
		setTitle("Zenmelio Help");
		setSize(500,500);
		
		JTextArea textArea=new JTextArea();
		JScrollPane textPane=new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textArea.setEditable(false);
		getContentPane().add(textPane);
		
		try{
			// A read error is only printed; lines read before it stay in the dialog, and the
			// reader is closed either way.
			BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
			try{
				String line;
				while((line=in.readLine())!=null){
					textArea.append(line+"\n");
				}
			}finally{
				in.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
