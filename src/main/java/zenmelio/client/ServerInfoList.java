/*
 * Ordered list of server entries that also serves as a read-only, four-column Swing TableModel.
 * Rows follow list order. The protocol and player columns come from a separate map of BStageState
 * values, stored with setBStageState and looked up with the entry object as the key.
 */
package zenmelio.client;

import zenmelio.common.BStageState;
import zenmelio.common.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * サーバーを登録しておくリスト
 *
 */
public class ServerInfoList implements TableModel{
	/**エントリ**/
	private ArrayList list = new ArrayList();
	
	private HashSet tableModelListeners = new HashSet();
	
	/**
	 * Per-server state keyed by ServerInfo, held apart from the list, so removing an entry with
	 * remove does not remove its state.
	 */
	private HashMap stateMap = new HashMap();
	/**
	 * コンストラクタ
	 */
	public ServerInfoList(){
	}
	/**
	 * 通常のリストと同じ
	 * @param sie
	 */
	public void add(ServerInfoEntry sie){
		list.add(sie);
	}
	/**
	 * 通常のリストと同じ
	 * @param sie
	 */
	public void add(int index, ServerInfoEntry sie){
		list.add(index, sie);
	}
	/**
	 * 通常のリストと同じ
	 * @param sie
	 */
	public void remove(ServerInfoEntry sie){
		list.remove(sie);
	}
	/**
	 * 通常のリストと同じ
	 * @param i
	 */
	public ServerInfoEntry get(int i){
		// Returns null instead of throwing for an index below zero or at or beyond size();
		// getBStageState(int) and getValueAt rely on this for out-of-range rows.
		if(i<0){
			return null;
		}else if(list.size()>i){
			return (ServerInfoEntry)list.get(i);
		}
		return null;
	}
	/**
	 * arrayにする
	 * @return
	 */
	public ServerInfoEntry[] toArray(){
		ServerInfoEntry[] sies = new ServerInfoEntry[list.size()];
		// list.toArray yields an Object[], so its elements are copied into a ServerInfoEntry[] of
		// the same length.
		System.arraycopy(list.toArray(),0,sies,0,sies.length);
		return sies;
	}
	/**
	 * 数を数える
	 * @return
	 */
	public int size(){
		return list.size();
	}
	/**
	 * ステータスを設定
	 * @param target
	 * @param bss
	 */
	public void setBStageState(ServerInfo target,BStageState bss){
		stateMap.put(target, bss);
	}
	/**
	 * ステージステートの取得
	 * @param i
	 * @return
	 */
	public BStageState getBStageState(int i){
		ServerInfo si = get(i);
		if(si!=null){
			return getBStageState(si);
		}
		return null;
	}
	/**
	 * ステージステートの取得
	 * @param target
	 * @return
	 */
	public BStageState getBStageState(ServerInfo target){
		return(BStageState)stateMap.get(target);
	}
	/**
	 * ステータスの消去
	 * @param target
	 */
	public void removeBStageState(ServerInfo target){
		stateMap.remove(target);
	}
	public void addTableModelListener(TableModelListener l) {
		tableModelListeners.add(l);
	}

	public Class getColumnClass(int columnIndex) {
		switch(columnIndex){
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		default:
			return null;
		}
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case 0:
			return "Label";
		case 1:
			return "Server address";
		case 2:
			return "Protocol";
		case 3:
			return "Players";
		default:
			return null;
		}
	}

	public int getRowCount() {
		return list.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ServerInfoEntry sie = get(rowIndex);
		if(sie==null){
			return null;
		}
		switch(columnIndex){
		case 0:
			return sie.getLabel();
		case 1:
			// Host and port joined by a colon, for example "host1:4000".
			return sie.getHostName()+":"+sie.getPort();
		case 2:{
			BStageState bss = getBStageState(sie);
			if(bss==null){
				return "-";
			}else{
				return bss.getProtocol();
			}
		}
		case 3:{
			BStageState bss = getBStageState(sie);
			// Players are shown only when the server's protocol equals
			// DataManager.getProtocolVersion(). For example, three body states with a limit of
			// eight show as "3/8"; otherwise the cell shows "-".
			if(bss!=null && DataManager.getProtocolVersion().equals(bss.getProtocol())){
				return bss.getBodyStates().length+"/"+bss.getMaxClients();
			}else{
				return "-";
			}
		}
		default:
			return null;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void removeTableModelListener(TableModelListener l) {
		tableModelListeners.remove(l);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
	}
}
