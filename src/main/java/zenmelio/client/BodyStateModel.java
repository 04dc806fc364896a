/*
 * A Swing table model that shows one row per player, with a Name and a Score column, backed by an
 * array. setBodyStates swaps in a whole new array and then calls fireTableDataChanged so that any
 * attached table redraws.
 */
package zenmelio.client;

import zenmelio.common.BodyState;

import javax.swing.table.AbstractTableModel;

/**
 * プレイヤーの一覧のTableModel
 * Players' names and scores.
 *
 */
public class BodyStateModel extends AbstractTableModel {
	/**プレイヤーの状態**/
	private BodyState[] bodyStates = new BodyState[0];
	/**
	 * プレイヤーの状態を設定する
	 * @param bodyStates
	 */
	public void setBodyStates(BodyState[] bodyStates){
		this.bodyStates = bodyStates;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case 0:
			return "Name";
		case 1:
			return "Score";
		default:
			return null;
		}
	}

	public int getRowCount() {
		return bodyStates.length;
	}

	/**
	 * Column 1 boxes the int score as an Integer. Any other column gives null, as getColumnName
	 * does.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex){
		case 0:
			return bodyStates[rowIndex].getName();
		case 1:
			return Integer.valueOf(bodyStates[rowIndex].getScore());
		default:
			return null;
		}
	}
}
