/*
 * Shows a ServerInfoList as a table of servers and, for the selected row, that server's players
 * (through BodyStateModel) and its login and note messages in a read-only text area. Each
 * selection change in the server table calls updatePlayersTable, and the buttons either edit the
 * list in place (add, delete, reorder, edit) or query every server's state through DataManager.
 * setServerInfoList must be called before any update, selection or button press, because
 * bookmarkList starts null and these paths read it. In applet mode the edit and close buttons are
 * never added or wired, and the list-editing buttons are hidden.
 */
package zenmelio.client;

import zenmelio.common.BStageState;
import zenmelio.common.BodyState;
import zenmelio.common.DataManager;
import zenmelio.common.VersionBundle;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

/**
 * A panel listing servers and their states.
 *
 */
public class ServerInfoPanel extends JPanel implements ActionListener {
  /**
   * Server information table.
   */
  private JTable serverInfoTable;
  /**
   * Server information table (with scroll bar).
   */
  private JScrollPane serverInfoPane;
  /**
   * Players information table.
   */
  private JTable playersTable;
  /**
   * Players information table. (with scroll bar)
   */
  private JScrollPane playerPane;
  /**
   * Text area which has server messages.
   */
  private JTextArea messageArea;
  /**
   * Text area which has server messages. (with scroll bar)
   */
  private JScrollPane messagePane;
  /**
   * Add button.
   */
  private JButton addB;
  /**
   * Delete button.
   */
  private JButton delB;
  /**
   * Edit button.
   */
  private JButton propertyB;
  /**
   * Close button.
   */
  private JButton closeB;
  /**
   * Move up button.
   */
  private JButton upB;
  /**
   * Move down button.
   */
  private JButton downB;
  /**
   * Update server state button.
   */
  private JButton updateStateB;
  /**
   * Server info list.
   */
  private ServerInfoList bookmarkList;
  /**
   * Userinterface.
   */
  private BUserInterface userinterface;
  /**
   * BodyStateModel
   */
  private BodyStateModel bodyStateModel;
  /**
   * The parent container.
   */
  private Container parent;
  /**
   * Applet mode?
   */
  private boolean appletMode;

  /**
   * Constructor of ServerInfoPanel.
   * @param parent The parent container.
   * @param userinterface Userinterface.
   */
  public ServerInfoPanel(Container parent, BUserInterface userinterface) {
    this.parent = parent;
    this.userinterface = userinterface;

    setSize(400, 400);
    appletMode = false;
    makeLayout();
  }

  /**
   * Constructor of ServerInfoPanel.
   * @param parent The parent container.
   * @param userinterface Userinterface.
   * @param appletMode if true, the list cannot be edited and the edit/close buttons are not shown.
   */
  public ServerInfoPanel(Container parent, BUserInterface userinterface, boolean appletMode) {
    this.parent = parent;
    this.userinterface = userinterface;

    setSize(400, 400);
    // Must be set before makeLayout, which reads appletMode to decide whether the edit and close
    // buttons are added and listened to.
    this.appletMode = appletMode;
    makeLayout();
    if (appletMode) {
      // Hides add, delete, up, down and edit; close was already left out by makeLayout, and the
      // update-state button stays visible.
      setEditableList(false);
    }
  }

  /**
   * Makes layout.
   */
  private void makeLayout() {
    // Overriding valueChanged makes every selection change refresh the players table and message
    // area for the new row; getSelectedRow gives -1 when nothing is selected.
    serverInfoTable = new JTable() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (ServerInfoPanel.this != null) {
          updatePlayersTable(getSelectedRow());
        }
      }
    };
    serverInfoPane = new JScrollPane(serverInfoTable);

    bodyStateModel = new BodyStateModel();
    playersTable = new JTable(bodyStateModel);
    playerPane = new JScrollPane(playersTable);

    messageArea = new JTextArea();
    // No vertical scrollbar ever appears here; with line wrap on, long messages wrap to the pane's
    // width instead.
    messagePane = new JScrollPane(messageArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    messageArea.setLineWrap(true);
    messageArea.setEditable(false);

    addB = new JButton(userinterface.translate("add"));
    delB = new JButton(userinterface.translate("delete"));
    upB = new JButton(userinterface.translate("up"));
    downB = new JButton(userinterface.translate("down"));

    updateStateB = new JButton(userinterface.translate("update_server_state"));

    propertyB = new JButton(userinterface.translate("edit"));
    closeB = new JButton(userinterface.translate("close"));

    JLabel serverL = new JLabel("Servers");
    JLabel infoL = new JLabel("Server info");

    // Rows 0 to 4 hold the two labels and three panes, each spanning all three columns; the server
    // and player panes get weighty 2 and the message pane 1, so spare height splits 2:2:1.
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.CENTER;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 3;
    gc.gridheight = 1;
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0;
    gc.weighty = 0;
    gbl.setConstraints(serverL, gc);
    gc.gridy++;
    gc.weightx = 1.0;
    gc.weighty = 2;
    // A zero preferred size makes the pane's height come only from the weights, not from how many
    // rows it holds.
    serverInfoPane.setPreferredSize(new Dimension(0, 0));
    gbl.setConstraints(serverInfoPane, gc);

    gc.gridy++;
    gc.weightx = 0;
    gc.weighty = 0;
    gbl.setConstraints(infoL, gc);
    gc.gridy++;
    gc.weightx = 1.0;
    gc.weighty = 2;
    playerPane.setPreferredSize(new Dimension(0, 0));
    gbl.setConstraints(playerPane, gc);
    gc.gridy++;

    gc.weighty = 1;
    messagePane.setPreferredSize(new Dimension(0, 0));
    gbl.setConstraints(messagePane, gc);

    // After the message pane gridy is 4, so the buttons start at row 5: add and delete in column 0
    // (rows 5 and 6), up and down in column 1, and update, edit and close in column 2 (rows 5 to
    // 7).
    int y = gc.gridy + 1;
    gc.fill = GridBagConstraints.NONE;
    gc.weightx = 0;
    gc.weighty = 0;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.gridx = 0;
    gc.gridy = y;
    gbl.setConstraints(addB, gc);
    gc.gridy++;
    gbl.setConstraints(delB, gc);
    gc.gridx = 1;
    gc.gridy = y;
    gbl.setConstraints(upB, gc);
    gc.gridy++;
    gbl.setConstraints(downB, gc);

    gc.gridx = 2;
    gc.gridy = y;
    gbl.setConstraints(updateStateB, gc);
    gc.gridy++;
    gbl.setConstraints(propertyB, gc);
    gc.gridy++;
    gbl.setConstraints(closeB, gc);

    // Constraints were stored on gbl before it became the layout; add() without constraints keeps
    // those stored entries.
    setLayout(gbl);
    add(serverL);
    add(infoL);

    add(serverInfoPane);
    add(playerPane);
    add(messagePane);

    add(addB);
    add(delB);
    add(updateStateB);
    add(upB);
    add(downB);
    // In applet mode edit and close are neither added nor given this listener, so actionPerformed
    // never receives their events.
    if (!appletMode) {
      add(propertyB);
      add(closeB);
      propertyB.addActionListener(this);
      closeB.addActionListener(this);
    }
    addB.addActionListener(this);
    delB.addActionListener(this);
    updateStateB.addActionListener(this);
    upB.addActionListener(this);
    downB.addActionListener(this);
  }

  /**
   * Updates a serverInfoTable.
   */
  public void updateServerInfoTable() {
    // updateUI reinstalls the table's UI delegate so the view reflects changes made directly to
    // bookmarkList, then the players view is rebuilt for whatever row is still selected.
    serverInfoTable.updateUI();
    int i = serverInfoTable.getSelectedRow();
    updatePlayersTable(i);
  }

  /**
   * Updates a playersTable.
   */
  public void updatePlayersTable(int i) {
    BStageState bss = bookmarkList.getBStageState(i);
    // Cleared first so messages from the previously shown server never remain; a null state leaves
    // it empty and the player rows empty.
    messageArea.setText("");
    if (bss != null) {
      bodyStateModel.setBodyStates(bss.getBodyStates());
      // The server's login and note messages are passed as the single argument of their translated
      // templates, one line each.
      messageArea.append(userinterface.translate("login_message", new String[]{bss.getLoginMessage()}) + "\n");
      messageArea.append(userinterface.translate("note_message", new String[]{bss.getNoteMessage()}) + "\n");
    } else {
      bodyStateModel.setBodyStates(new BodyState[0]);
    }

    playersTable.updateUI();
  }

  /**
   * Gets all servers state.By calling this, this method will update all servers state.
   */
  public void getAllServerState() {
    serverInfoTable.getSelectedRow();
    // Servers are queried one after another on the calling thread, so a button press waits until
    // every query has returned or failed.
    for (int j = 0; j < bookmarkList.size(); j++) {
      getServerState(j);
    }
  }

  /**
   * Select one server on a table.
   */
  public void select(int i) {
    // Out-of-range indices are ignored; changeSelection fires valueChanged, which refreshes the
    // players table for the new row.
    if (i < 0 || bookmarkList.size() <= i) return;
    serverInfoTable.changeSelection(i, 0, false, false);
  }

  /**
   * Gets a server state and updates bodyStateModel.
   */
  public void getServerState(int i) {
    ServerInfoEntry sie = bookmarkList.get(i);
    if (sie == null) return;

    BStageState bss = null;
    try {
      // On success the state is stored against the entry, and bodyStateModel is overwritten with
      // this server's players whether or not it is the selected row.
      bss = DataManager.getBStageState(sie.getHostName(), sie.getPort(), 1000);
      bookmarkList.setBStageState(sie, bss);
      bodyStateModel.setBodyStates(bss.getBodyStates());
    } catch (IOException e) {
      e.printStackTrace();
      // On an I/O failure any stored state for the entry is dropped so the row no longer shows old
      // data; the players view is left unchanged.
      bookmarkList.removeBStageState(sie);
    }
  }


  /**
   * Sets a ServerInfoList.
   */
  public void setServerInfoList(ServerInfoList bl) {
    bookmarkList = bl;

    // The model must supply at least four columns, since getColumn throws for a missing index;
    // columns 0 and 1 get 150 and columns 2 and 3 get 80.
    serverInfoTable.setModel(bookmarkList);

    for (int i = 0; i < 4; i++) {
      TableColumn column = serverInfoTable.getColumnModel().getColumn(i);
      switch(i) {
      case 0:
        column.setPreferredWidth(150);
        break;
      case 1:
        column.setPreferredWidth(150);
        break;
      case 2:
        column.setPreferredWidth(80);
        break;
      case 3:
        column.setPreferredWidth(80);
        break;
      }
    }

    // Also refreshes the players view for the current selection against the new list.
    updateServerInfoTable();
    return;
  }

  /**
   * Actions.
   */
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == addB) {
      InputServerLinkInfoDialog ihpd = new  InputServerLinkInfoDialog(true);
      // A new entry is appended at the end of the list only when the dialog is approved.
      if (ihpd.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION) {
        ServerInfoEntry be = new ServerInfoEntry();
        be.setLabel(ihpd.getLabel());
        be.setHostName(ihpd.getHostName());
        be.setPort(ihpd.getPort());
        bookmarkList.add(be);
        updateServerInfoTable();
      }
    } else if (ae.getSource() == delB) {
      int i = serverInfoTable.getSelectedRow();
      ServerInfoEntry sel = bookmarkList.get(i);
      if (sel != null) {
        bookmarkList.remove(sel);
        updateServerInfoTable();
      }
    } else if (ae.getSource() == upB) {
      int i = serverInfoTable.getSelectedRow();
      ServerInfoEntry sel = bookmarkList.get(i);
      // Moving up removes the entry and reinserts it one place earlier, e.g. row 3 becomes row 2,
      // and the selection follows it so repeated presses keep moving the same server; i > 0 keeps
      // the top row where it is.
      if (sel != null && i > 0) {
        bookmarkList.remove(sel);
        bookmarkList.add(i-1, sel);
        updateServerInfoTable();
        serverInfoTable.changeSelection(i-1, 0, false, false);
      }
    } else if (ae.getSource() == downB) {
      int i = serverInfoTable.getSelectedRow();
      ServerInfoEntry sel = bookmarkList.get(i);
      // The bottom row cannot move down; otherwise the entry is reinserted one place later and
      // stays selected.
      if (sel != null && i < bookmarkList.size() - 1) {
        bookmarkList.remove(sel);
        bookmarkList.add(i+1, sel);
        updateServerInfoTable();
        serverInfoTable.changeSelection(i+1, 0, false, false);
      }
    } else if (ae.getSource() == propertyB) {
      int i = serverInfoTable.getSelectedRow();
      ServerInfoEntry sel = bookmarkList.get(i);
      if (sel != null) {
        InputServerLinkInfoDialog ihpd = new  InputServerLinkInfoDialog(true);
        // A label equal to the host name is shown as blank, so entries without their own label
        // open with an empty label field.
        ihpd.setLabel(sel.getLabel().equals(sel.getHostName()) ? "" : sel.getLabel());
        ihpd.setServerLinkInfo(sel);
        if (ihpd.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION) {
          // The selected entry is changed in place rather than replaced, so its position in the
          // list stays the same.
          sel.setLabel(ihpd.getLabel());
          sel.setHostName(ihpd.getHostName());
          sel.setPort(ihpd.getPort());
          updateServerInfoTable();
        }
      }
    } else if (ae.getSource() == updateStateB) {
      // Each getServerState call overwrites bodyStateModel, so the following refresh is needed to
      // show the selected row's players again.
      getAllServerState();
      updateServerInfoTable();
    } else if (ae.getSource() == closeB) {
      // Only hides the parent container; the panel and its list stay intact for when it is shown
      // again.
      parent.setVisible(false);
    }
    return;
  }

  /**
   * Gets the protocol version.
   * @return protocol version.
   * @see VersionBundle
   */
  public static String getProtocolVersion() {
    return VersionBundle.getString("zenmelio.protocolVersion");
  }

  /**
   * Gets the build number.
   * @return build number.
   * @see VersionBundle
   */
  public static String getBuildNumber() {
    return VersionBundle.getString("build.number");
  }

  /**
   * Only changes visibility: the buttons keep their listeners, and close and update-state are not
   * touched.
   */
  public void setEditableList(boolean flag) {
    addB.setVisible(flag);
    delB.setVisible(flag);
    upB.setVisible(flag);
    downB.setVisible(flag);
    propertyB.setVisible(flag);
  }
}
