/*
 * Builds and runs the main window of a backup client: a bottom-tabbed pane with backup, restore
 * and log tabs, a tool bar above it, a quota and last-backup summary below it, and a menu bar
 * whose entries are shown, hidden or disabled by the branding context's feature restrictions and
 * the platform flags. showMainWindow creates one frame and then calls postInit to fill the tabs
 * and summary, so the tab panel accessors only return panels after that step. The listener objects
 * built around this frame in the constructor are what get registered on menus, buttons and tabs,
 * while menuSelected, onMenuAction, onToolbarAction, tabChanged and tabFocusGained hold the event
 * logic and call MainController to create, delete, start, stop or restore backup sets. Menu
 * commands are told apart by their action command strings, which are localized labels, and entries
 * built per backup set carry the set id appended to a label prefix.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;

/**
 * Holds every menu, button and tab as an instance field so that the handler methods can recognise
 * an event's source by reference, comparing it with ==, instead of by its label.
 */
public class MainFrame extends JFrame {
   /**
    * Created in the constructor with this frame as argument, before initMenuBar and initToolBar
    * run, because those methods register these objects on the menu items and tool bar buttons and
    * would otherwise register null.
    */
   ToolbarListener toolbarListener = null;
   MenuStateListener menuStateListener = null;
   MenuActionListener menuActionListener = null;

   //////////////////////////////////
   //        static fields         //
   //////////////////////////////////

   static final ImageIcon newBackupSetIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdNewBSet.gif"));
   
   /**
    * Each icon initializer reuses mainClass if an earlier initializer already resolved it and
    * otherwise resolves it through classForName and stores it. The image is then looked up as a
    * classpath resource under /image.
    */
   static final ImageIcon deleteSetIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdDeleteSet.gif"));
   
   static final ImageIcon saveIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdSave.gif"));
   
   static final ImageIcon exitIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdExit.gif"));
   
   static final ImageIcon fileNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_File.gif"));
   
   static final ImageIcon lotusDominoNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_LDomino.gif"));
   
   static final ImageIcon lotusNotesNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_LNotes.gif"));
   
   static final ImageIcon msExchangeNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_MSExchange.gif"));
   
   static final ImageIcon msExchangeMailNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/node_BSet_MSExMail.gif"));
   
   static final ImageIcon msSqlNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_MSSQL.gif"));
   
   static final ImageIcon mySqlNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_MySQL.gif"));
   
   static final ImageIcon oracleNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_Oracle.gif"));
   
   static final ImageIcon sysStateNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeBSet_SysState.gif"));
   
   static final ImageIcon selectBackupSourceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdSelectBSrc.gif"));
   
   static final ImageIcon sourceNodeIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeSource.gif"));
   
   static final ImageIcon lotusSourceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeSource-Lotus.gif"));
   
   static final ImageIcon msExchangeSourceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeSource-MSExchange.gif"));
   
   /**
    * Loads the same image file as msExchangeSourceIcon, so both fields show an identical icon.
    */
   static final ImageIcon msExchangeSourceAltIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeSource-MSExchange.gif"));
   
   static final ImageIcon dbSourceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeDBSource.gif"));
   
   /**
    * Loads the same image file as dbSourceIcon.
    */
   static final ImageIcon dbSourceAltIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeDBSource.gif"));
   
   static final ImageIcon tablespaceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/tablespace.gif"));
   
   static final ImageIcon exSysStateIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/node_ex_ss.gif"));
   
   static final ImageIcon startBackupIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdStartBackup.gif"));
   
   static final ImageIcon stopBackupIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdStop.gif"));
   
   static final ImageIcon selectRestoreSourceIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdSelectRSrc.gif"));
   
   static final ImageIcon unzipIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdUnzip.gif"));
   
   static final ImageIcon decryptIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdDecrypt.gif"));
   
   static final ImageIcon profileIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/nodeProfile.gif"));
   
   static final ImageIcon backupTabIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/ctrlBackup.gif"));
   
   static final ImageIcon restoreTabIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/ctrlRestore.gif"));
   
   static final ImageIcon logTabIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/ctrlLog.gif"));
   
   static final ImageIcon helpIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdHelp.gif"));
   
   static final ImageIcon aboutIcon = new ImageIcon(
       (MainFrame.mainClass != null?
        MainFrame.mainClass : (MainFrame.mainClass = classForName("unnamed.MainFrame")))
       .getResource("/image/cmdAbout.gif"));
   
   /**
    * Resolved once when the class loads. These four strings serve as display text and also as the
    * action commands that onMenuAction compares against, because a menu item without an explicit
    * action command reports its text. startBackupLabel and stopBackupLabel also act as prefixes
    * for the per-backup-set entries built in menuSelected.
    */
   static String saveLabel = UIRes.messages.getMessage("C_SAVE");
   static String startBackupLabel = UIRes.messages.getMessage("C_BACKUP_START");
   static String stopBackupLabel = UIRes.messages.getMessage("C_BACKUP_STOP");
   static String restoreFilesLabel = UIRes.messages.getMessage("RESTORE_FILES");

   /////////////////////////////////
   //         tab panels          //
   /////////////////////////////////

   JPanel backupTab = new JPanel();
   /**
    * The three tab containers start empty. postInit puts exactly one panel into each, and
    * getBackupPanel, getRestorePanel and getLogPanel read that panel back as child 0.
    */
   JPanel restoreTab = new JPanel();
   JPanel logTab = new JPanel();

   /**
    * statusLabel is never added to any container or otherwise referenced in the code shown here.
    */
   JLabel statusLabel = new JLabel();

   //////////////////////////////////
   //         tab layouts          //
   //////////////////////////////////

   BorderLayout backupTabLayout;

   /**
    * These layouts are created in the constructor rather than at declaration. They must exist
    * before initFrame, which installs them on the tab panels.
    */
   BorderLayout restoreTabLayout;

   BorderLayout logTabLayout;

   /////////////////////////////////////
   //       summary components        //
   /////////////////////////////////////

   JPanel summaryHost = new JPanel();

   /**
    * Created at declaration, so it is never null once the frame exists. createSummaryPanel
    * registers the two fields on it, and refreshSummary fills them.
    */
   SummaryPanel summaryPanel= new SummaryPanel();

   BorderLayout summaryLayout = new BorderLayout();

   /**
    * Holds the help files that postInit finds in the bin folder under the home directory. It stays
    * null until then. openHelp opens only the first entry, and postInit's check of this array
    * decides whether Help Topics is enabled.
    */
   File[] binFiles = null;

   /**
    * Started at the end of the constructor and shut down in exitApplication just before the
    * process exits.
    */
   SessionWatcher sessionWatcher = null;

   /**
    * Set from the INFMSG_WELCOME message in createSummaryPanel and replaceable through
    * setWelcomeText. setWelcomeText is synchronized, so writes from other threads are serialized.
    */
   String welcomeText = "";

   /////////////////////////////////////
   //            constructor          //
   //////////////////////////////////////

   public MainFrame() {
      // Instance field initializers run before this body whatever their position in the class, so
      // menuBar, tabbedPane, northPanel and the menu items declared further down already exist
      // here. Any exception is only printed, which leaves a partly built frame that showMainWindow
      // still goes on to use.
      try {
         toolbarListener = new ToolbarListener(this);
         menuStateListener = new MenuStateListener(this);
         menuActionListener = new MenuActionListener(this);
         backupTabLayout = new BorderLayout();
         restoreTabLayout = new BorderLayout();
         logTabLayout = new BorderLayout();

         // Order matters. initFrame installs the still-empty menu bar and lays out the content
         // pane. initTabs and initMenuBar then populate what was installed, and initToolBar fills
         // northPanel. The title set inside initFrame is replaced by the branded title on the next
         // lines.
         initFrame();
         initTabs();
         initMenuBar();
         initToolBar();

         setTitle(BrandResources.loadTitle(true));

         // Started only after the whole window is built, so whatever the watcher does runs against
         // a complete frame.
         sessionWatcher = new SessionWatcher(this);
         sessionWatcher.start();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   ////////////////////////////////////
   // MainFrame component initializer//
   ////////////////////////////////////

     BorderLayout contentLayout = new BorderLayout();

    /**
     * The frame is not hidden or disposed when the user closes it. Closing is left to the window
     * listener added below, and exitApplication decides whether and how the application ends.
     */
    private final void initFrame() {

       setDefaultCloseOperation( javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

       setIconImage(BrandResources.loadLogo(true));

       // The same menuBar object is filled later by initMenuBar. Installing it before it has
       // entries is enough, because the menu bar shows whatever it contains when it is painted.
       setJMenuBar(menuBar);

       setTitle("Ixdaria Online Backup Manager");

       addWindowListener(new MainWindowListener(this));

       getContentPane().setLayout(contentLayout);

       setSize(800, 600);

       // Tabs sit at the bottom. The pane itself does not take focus on click. Instead, the focus
       // listener moves focus into the selected tab's content through tabFocusGained.
       tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

       tabbedPane.setRequestFocusEnabled(false);

       tabbedPane.addFocusListener(new TabFocusListener(this));

       tabbedPane.addChangeListener(new TabChangeListener(this));


       backupTab.setLayout(backupTabLayout);

       restoreTab.setLayout(restoreTabLayout);

       logTab.setLayout(logTabLayout);

       summaryHost.setLayout(summaryLayout);

       // Content pane layout: the tabs fill the center, the summary strip is in the south, and the
       // panel holding the tool bar is in the north.
       getContentPane().add(tabbedPane, BorderLayout.CENTER);

       getContentPane().add(summaryHost, BorderLayout.SOUTH);

       getContentPane().add(northPanel, BorderLayout.NORTH);
   }


   ///////////////////////////////
   //private component refrences//
   ///////////////////////////////

   JTabbedPane tabbedPane = new JTabbedPane();

   private final void initTabs() {
       // The backup tab is always added. The restore and log tabs are added only when the
       // restrictions allow them, so the tab count can be 1, 2 or 3. The hidden tab panels still
       // exist, and postInit still fills them.
       FeatureRestrictions languageSettings = BrandResources.getContext().getRestrictions();
       tabbedPane.addTab(UIRes.messages.getMessage("C_BACKUP"), backupTabIcon, backupTab);
       if (!languageSettings.isRestoreHidden()) {
           tabbedPane.addTab(UIRes.messages.getMessage("C_RESTORE"), restoreTabIcon, restoreTab);
       }
       if (!languageSettings.isLogHidden()) {
           tabbedPane.addTab(UIRes.messages.getMessage("C_LOG"), logTabIcon, logTab);
       }
   }

   ////////////////////////////////
   //      Menu bar elements     //
   ////////////////////////////////

   JMenuBar menuBar = new JMenuBar();

   /**
    * Menu item labels are resolved at construction. onMenuAction later resolves the same message
    * keys again and compares the results, so both lookups must produce identical strings.
    */
   JMenu backupSetMenu = new JMenu(UIRes.messages.getMessage("C_BSET"));

   JMenu newMenu = new JMenu(UIRes.messages.getMessage("C_NEW"));

   JMenuItem newBackupSetItem = new JMenuItem(UIRes.messages.getMessage("C_NEW_BSET"));
   JMenuItem newSysStateItem = new JMenuItem(UIRes.messages.getMessage("BSET_SYS_STATE"));
   JMenuItem newLotusItem = new JMenuItem(UIRes.messages.getMessage("C_NEW_LOTUSBSET"));
   JMenuItem newExchangeItem = new JMenuItem(UIRes.messages.getMessage("C_NEW_EXCHANGEBSET"));
   JMenuItem newMsExMailItem = new JMenuItem(UIRes.messages.getMessage("MSEXMAPIMAIL_BSET"));
   JMenuItem newSqlItem = new JMenuItem(UIRes.messages.getMessage("C_NEW_SQLBSET"));
   /**
    * The label is built from two message lookups nested together, SPACE_B wrapping the literal
    * MySQL and NOUN_BSET wrapping that. onMenuAction repeats the exact same construction to
    * recognise this item.
    */
   JMenuItem newMySqlItem = new JMenuItem(UIRes.messages.getMessage("NOUN_BSET", UIRes.messages.getMessage("SPACE_B" , "MySQL")));
   JMenuItem newOracleItem = new JMenuItem(UIRes.messages.getMessage("C_NEW_ORACLEBSET"));

   JMenu deleteMenu = new JMenu(UIRes.messages.getMessage("B_DEL"));

   JMenuItem saveItem = new JMenuItem(saveLabel);

   JMenuItem exitItem = new JMenuItem(UIRes.messages.getMessage("C_EXIT"));

   JMenu backupMenu = new JMenu(UIRes.messages.getMessage("C_BACKUP"));

   JMenu backupSourceMenu = new JMenu(UIRes.messages.getMessage("C_BSRC_SELECT"));

   JMenu startBackupMenu = new JMenu(startBackupLabel);

   JMenu stopBackupMenu = new JMenu(stopBackupLabel);

   JMenu restoreMenu = new JMenu(UIRes.messages.getMessage("C_RESTORE"));

   JMenu restoreSourceMenu = new JMenu(UIRes.messages.getMessage("C_RSRC_SELECT"));

   JMenuItem restoreItem = new JMenuItem(restoreFilesLabel);

   JMenu toolsMenu = new JMenu(UIRes.messages.getMessage("MI_TOOLS"));

   JMenuItem unzipItem = new JMenuItem(UIRes.messages.getMessage("UNZIPLC"));
   JMenuItem decryptItem = new JMenuItem(UIRes.messages.getMessage("DECRYP_WIZARD"));

   JMenu viewMenu = new JMenu(UIRes.messages.getMessage("C_VIEW"));

   JMenuItem profileItem = new JMenuItem(UIRes.messages.getMessage("C_PROFILE"));
   JMenuItem backupViewItem = new JMenuItem(UIRes.messages.getMessage("C_BACKUP"));
   JMenuItem restoreViewItem = new JMenuItem(UIRes.messages.getMessage("C_RESTORE"));
   JMenuItem logItem = new JMenuItem(UIRes.messages.getMessage("C_LOG"));

   JMenu helpMenu = new JMenu(UIRes.messages.getMessage("HELP"));

   JMenuItem helpTopicsItem = new JMenuItem(UIRes.messages.getMessage("HELP_TOPICS"));
   JMenuItem aboutItem = new JMenuItem(UIRes.messages.getMessage("ABOUT"));

   ////////////////////////////////////
   //     Menu bar initialzier       //
   ////////////////////////////////////

   private final void initMenuBar() {
       // Each menu section is added only when at least one of its entries is allowed. Separators
       // are added only when items precede them, so hidden features leave no stray separators
       // behind. Every menu that rebuilds its entries when opened gets menuStateListener, and
       // every leaf item gets menuActionListener.
       FeatureRestrictions languageSettings = BrandResources.getContext().getRestrictions();
       menuBar.setBorderPainted(false);
       backupSetMenu.addMenuListener(menuStateListener);
       menuBar.add(backupSetMenu);

       // The New submenu appears if any one of its eight backup-set kinds is allowed. Inside it,
       // each kind is then checked again on its own.
       if (!languageSettings.isNewFileBackupSetHidden() || !languageSettings.isNewSystemStateBackupSetHidden() || !languageSettings.isNewLotusBackupSetHidden() || !languageSettings.isNewExchangeBackupSetHidden() || !languageSettings.isNewExchangeMailBackupSetHidden() || !languageSettings.isNewMsSqlBackupSetHidden() || !languageSettings
               .isNewMySqlBackupSetHidden() || !languageSettings.isNewOracleBackupSetHidden()) {
           newMenu.setIcon(newBackupSetIcon);
           backupSetMenu.add(newMenu);

           if (!languageSettings.isNewFileBackupSetHidden()) {
               newBackupSetItem.addActionListener(menuActionListener);
               newBackupSetItem.setIcon(fileNodeIcon);
               newMenu.add(newBackupSetItem);
           }

           if (!languageSettings.isNewSystemStateBackupSetHidden()) {
               newSysStateItem.addActionListener(menuActionListener);
               newSysStateItem.setIcon(sysStateNodeIcon);
               // Items are still shown on unsupported platforms but disabled. System state,
               // Exchange, Exchange mail and MS SQL need Windows. Lotus needs Windows or Linux.
               // MySQL and Oracle are enabled on every platform.
               if (!BuildFlags.isWindows) {
                   newSysStateItem.setEnabled(false);
               }
               newMenu.add(newSysStateItem);
           }

           if (!languageSettings.isNewLotusBackupSetHidden()) {
               newLotusItem.addActionListener(menuActionListener);
               newLotusItem.setIcon(lotusDominoNodeIcon);
               if (!BuildFlags.isWindows && !BuildFlags.isLinux) {
                   newLotusItem.setEnabled(false);
               }
               newMenu.add(newLotusItem);
           }

           if (!languageSettings.isNewExchangeBackupSetHidden()) {
               newExchangeItem.addActionListener(menuActionListener);
               newExchangeItem.setIcon(msExchangeNodeIcon);
               if (!BuildFlags.isWindows) {
                   newExchangeItem.setEnabled(false);
               }
               newMenu.add(newExchangeItem);
           }

           if (!languageSettings.isNewExchangeMailBackupSetHidden()) {
               newMsExMailItem.addActionListener(menuActionListener);
               newMsExMailItem.setIcon(msExchangeMailNodeIcon);
               if (!BuildFlags.isWindows) {
                   newMsExMailItem.setEnabled(false);
               }
               newMenu.add(newMsExMailItem);
           }

           if (!languageSettings.isNewMsSqlBackupSetHidden()) {
               newSqlItem.addActionListener(menuActionListener);
               newSqlItem.setIcon(msSqlNodeIcon);
               if (!BuildFlags.isWindows) {
                   newSqlItem.setEnabled(false);
               }
               newMenu.add(newSqlItem);
           }

           if (!languageSettings.isNewMySqlBackupSetHidden()) {
               newMySqlItem.addActionListener(menuActionListener);
               newMySqlItem.setIcon(mySqlNodeIcon);
               newMenu.add(newMySqlItem);
           }

           if (!languageSettings.isNewOracleBackupSetHidden()) {
               newOracleItem.addActionListener(menuActionListener);
               newOracleItem.setIcon(oracleNodeIcon);
               newMenu.add(newOracleItem);
           }
       }

       if (!languageSettings.isDeleteBackupSetHidden()) {
           deleteMenu.addMenuListener(menuStateListener);
           deleteMenu.setIcon(deleteSetIcon);
           backupSetMenu.add(deleteMenu);
       }

       // Only adds a separator when New or Delete was added above, so Save and Exit, which are
       // always present, are not preceded by an empty gap.
       if (backupSetMenu.getMenuComponentCount() > 0) {
           backupSetMenu.addSeparator();
       }

       saveItem.addActionListener(menuActionListener);
       saveItem.setIcon(saveIcon);
       backupSetMenu.add(saveItem);

       backupSetMenu.addSeparator();

       exitItem.addActionListener(menuActionListener);
       exitItem.setIcon(exitIcon);
       backupSetMenu.add(exitItem);

       // The Backup menu appears when either source selection or start/stop is allowed. The
       // separator between the two groups is added only when both are present.
       if (!languageSettings.isBackupSourceSelectHidden() || !languageSettings.isBackupStartStopHidden()) {
           backupMenu.addMenuListener(menuStateListener);
           menuBar.add(backupMenu);

           if (!languageSettings.isBackupSourceSelectHidden()) {
               backupSourceMenu.addMenuListener(menuStateListener);
               backupSourceMenu.setIcon(selectBackupSourceIcon);
               backupMenu.add(backupSourceMenu);
           }

           if (backupMenu.getMenuComponentCount() > 0 && !languageSettings.isBackupStartStopHidden()) {
               backupMenu.addSeparator();
           }

           if (!languageSettings.isBackupStartStopHidden()) {
               // Start and Stop are submenus, not items. Their entries, one per backup set, are
               // rebuilt by menuSelected each time the menu opens.
               startBackupMenu.addMenuListener(menuStateListener);
               startBackupMenu.setIcon(startBackupIcon);
               backupMenu.add(startBackupMenu);

               stopBackupMenu.addMenuListener(menuStateListener);
               stopBackupMenu.setIcon(stopBackupIcon);
               backupMenu.add(stopBackupMenu);
           }
       }

       // The Restore menu follows the same restriction as the Restore tab. The Restore Files item
       // reuses the start-backup icon.
       if (!languageSettings.isRestoreHidden()) {
           restoreMenu.addMenuListener(menuStateListener);
           menuBar.add(restoreMenu);

           restoreSourceMenu.addMenuListener(menuStateListener);
           restoreSourceMenu.setIcon(selectRestoreSourceIcon);
           restoreMenu.add(restoreSourceMenu);

           if (!languageSettings.isRestoreFilesHidden()) {
               restoreMenu.addSeparator();

               restoreItem.addActionListener(menuActionListener);
               restoreItem.setIcon(startBackupIcon);
               restoreMenu.add(restoreItem);
           }
       }

       if (!languageSettings.isUnzipHidden() || !languageSettings.isDecryptHidden()) {
           menuBar.add(toolsMenu);

           if (!languageSettings.isUnzipHidden()) {
               unzipItem.addActionListener(menuActionListener);
               unzipItem.setIcon(unzipIcon);
               toolsMenu.add(unzipItem);
           }

           if (!languageSettings.isDecryptHidden()) {
               decryptItem.addActionListener(menuActionListener);
               decryptItem.setIcon(decryptIcon);
               toolsMenu.add(decryptItem);
           }
       }

       viewMenu.addMenuListener(menuStateListener);
       menuBar.add(viewMenu);

       profileItem.addActionListener(menuActionListener);
       profileItem.setIcon(profileIcon);
       viewMenu.add(profileItem);
       viewMenu.addSeparator();
       backupViewItem.addActionListener(menuActionListener);
       backupViewItem.setIcon(backupTabIcon);
       viewMenu.add(backupViewItem);
       if (!languageSettings.isRestoreHidden()) {
           restoreViewItem.addActionListener(menuActionListener);
           restoreViewItem.setIcon(restoreTabIcon);
           viewMenu.add(restoreViewItem);
       }
       if (!languageSettings.isLogHidden()) {
           logItem.addActionListener(menuActionListener);
           logItem.setIcon(logTabIcon);
           viewMenu.add(logItem);
       }

       // Java's && binds tighter than ||, so the Help menu appears when Help Topics is allowed, or
       // when About is allowed on a platform that is not Mac. About is never added on Mac.
       if (!languageSettings.isHelpTopicsHidden() || !BuildFlags.isMac && !languageSettings.isAboutHidden()) {
           menuBar.add(helpMenu);

           if (!languageSettings.isHelpTopicsHidden()) {
               helpTopicsItem.addActionListener(menuActionListener);
               helpTopicsItem.setIcon(helpIcon);
               helpMenu.add(helpTopicsItem);
           }

           if (helpMenu.getMenuComponentCount() > 0 && !BuildFlags.isMac && !languageSettings.isAboutHidden()) {
               helpMenu.addSeparator();
           }

           if (!BuildFlags.isMac && !languageSettings.isAboutHidden()) {
               aboutItem.addActionListener(menuActionListener);
               aboutItem.setIcon(aboutIcon);
               helpMenu.add(aboutItem);
           }
       }
   }

   /////////////////////////////////
   //       Tool bar elements     //
   /////////////////////////////////

   JPanel northPanel = new JPanel();

   BorderLayout northLayout = new BorderLayout();

   JPanel toolBarPanel = new JPanel();

   FlowLayout toolBarLayout = new FlowLayout();

   JToolBar toolBar = new JToolBar();

   ToolbarButton saveButton = new ToolbarButton(saveIcon);

   JSeparator toolBarSeparator1 = new JSeparator(JSeparator.VERTICAL);

   ToolbarButton startButton = new ToolbarButton(startBackupIcon);

   ToolbarButton stopButton = new ToolbarButton(stopBackupIcon);

   JSeparator toolBarSeparator2 = new JSeparator(JSeparator.VERTICAL);

   JSeparator toolBarSeparator3 = new JSeparator(JSeparator.HORIZONTAL);

   JSeparator toolBarSeparator4 = new JSeparator(JSeparator.HORIZONTAL);

   //////////////////////////////////
   //      tool bar initializer    //
   //////////////////////////////////

   private final void initToolBar() {
      // The tool bar sits in a left-aligned FlowLayout with a 2-pixel horizontal gap and no
      // vertical gap. Its buttons take their text from the same static labels as the menu items.
      toolBarPanel.setLayout(toolBarLayout);

      toolBarLayout.setAlignment(FlowLayout.LEFT);
      toolBarLayout.setHgap(2);
      toolBarLayout.setVgap(0);

      saveButton.setText(saveLabel);
      saveButton.addActionListener(toolbarListener);

      startButton.setText(startBackupLabel);
      startButton.addActionListener(toolbarListener);

      stopButton.setText(stopBackupLabel);
      stopButton.addActionListener(toolbarListener);

      getContentPane().add(northPanel, BorderLayout.NORTH);
      toolBarPanel.add(toolBar);

      toolBar.setDoubleBuffered(true);
      toolBar.setBorderPainted(false);
      toolBar.setFloatable(false);

      northPanel.setLayout(northLayout);

      // Button order is Save, separator, Start, Stop, separator. tabChanged later relabels Start,
      // for example to the restore label on the restore tab, and hides Start, Stop and the second
      // separator depending on the selected tab.
      toolBar.add(saveButton);
      toolBar.add(toolBarSeparator1);
      toolBar.add(startButton);
      toolBar.add(stopButton);

      toolBar.add(toolBarSeparator2);

      // The tool bar row is framed by two horizontal separator lines, one above and one below.
      northPanel.add(toolBarPanel, BorderLayout.CENTER);
      northPanel.add(toolBarSeparator4, BorderLayout.SOUTH);
      northPanel.add(toolBarSeparator3, BorderLayout.NORTH);
   }


   //////////////////////////////////
   //      initialize components   //
   //////////////////////////////////
   protected static String quotaKey = "sysval1";
   /**
    * quotaKey and lastBackupKey name the two fields of the summary panel. createSummaryPanel
    * registers them and refreshSummary writes them.
    */
   protected static String lastBackupKey = "sysval2";

   /**
    * Runs once, from showMainWindow, after construction. It adds one panel to each tab, which the
    * tab accessors depend on, builds and fills the summary, applies the menu font, and enables
    * Help Topics only when help files exist.
    */
   private final void postInit() {
      backupTab.add(new BackupPanel(), BorderLayout.CENTER);
      restoreTab.add(new RestorePanel(), BorderLayout.CENTER);
      logTab.add(new LogPanel(), BorderLayout.CENTER);
      summaryHost.add(createSummaryPanel(), BorderLayout.CENTER);
      refreshSummary();

      FrameDecorator.decorate(this);

      // apply font..
      newMenu.setFont(Fonts.menuFont);
      newBackupSetItem.setFont(Fonts.menuFont);
      newSysStateItem.setFont(Fonts.menuFont);
      newLotusItem.setFont(Fonts.menuFont);
      newExchangeItem.setFont(Fonts.menuFont);
      newMsExMailItem.setFont(Fonts.menuFont);
      newSqlItem.setFont(Fonts.menuFont);
      newMySqlItem.setFont(Fonts.menuFont);
      newOracleItem.setFont(Fonts.menuFont);
      deleteMenu.setFont(Fonts.menuFont);
      saveItem.setFont(Fonts.menuFont);
      exitItem.setFont(Fonts.menuFont);
      backupSourceMenu.setFont(Fonts.menuFont);
      startBackupMenu.setFont(Fonts.menuFont);
      stopBackupMenu.setFont(Fonts.menuFont);
      restoreSourceMenu.setFont(Fonts.menuFont);
      restoreItem.setFont(Fonts.menuFont);
      unzipItem.setFont(Fonts.menuFont);
      decryptItem.setFont(Fonts.menuFont);
      profileItem.setFont(Fonts.menuFont);
      backupViewItem.setFont(Fonts.menuFont);
      restoreViewItem.setFont(Fonts.menuFont);
      logItem.setFont(Fonts.menuFont);
      helpTopicsItem.setFont(Fonts.menuFont);
      aboutItem.setFont(Fonts.menuFont);

        // listFiles returns null when the bin folder is missing or cannot be read. Help Topics is
        // therefore disabled unless the platform is Windows or Mac and at least one matching help
        // file was found, which matches the two platforms openHelp can handle.
        binFiles = new File(BrandResources.getContext().getHomeDir(), "bin").listFiles(new HelpFileFilter(this));
        if (!BuildFlags.isWindows && !BuildFlags.isMac || binFiles == null || binFiles.length <= 0) {
            helpTopicsItem.setEnabled(false);
        } else {
            helpTopicsItem.setEnabled(true);
        }
   }

   /**
    * Both fields start empty. refreshSummary must be called to show the quota and last-backup
    * text.
    */
   private final Component createSummaryPanel() {
      welcomeText = UIRes.messages.getMessage("INFMSG_WELCOME", BrandResources.getTitle());

      summaryPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
      summaryPanel.addField(quotaKey, "");
      summaryPanel.addField(lastBackupKey, "");

      return summaryPanel;
   }

   /* refresh summary panel using config info
    */
   public final void refreshSummary() {
       // Returns without change when there is no server configuration, so the fields keep their
       // previous or empty text.
       if (summaryPanel == null) {
           return;
       }

       ServerConfig config = BrandResources.getContext().getServerConfig();
       if (config == null) {
           return;
       }

       // set quota value
       long totalQuota = config.getQuota();
       // Remaining space is the total quota minus data size minus retained size. For example, a
       // quota of 10 GB with 3 GB of data and 1 GB retained gives 6 GB, shown as formatSize(6 GB)
       // followed by " / " and formatSize(10 GB), both with 1 as the second argument, inside the
       // V_QUOTA message. Nothing clamps the result, so usage above the quota produces a negative
       // remaining value.
       long quota = totalQuota;
       long quotaDelta = config.getDataSize() + config.getRetainedSize();
       quota -= quotaDelta;
       StringBuffer quotaStr = new StringBuffer();
       quotaStr.append(SizeFormatter.formatSize(quota, 1)).append(" / ");
       quotaStr.append(SizeFormatter.formatSize(totalQuota, 1));
       summaryPanel.setField(quotaKey, UIRes.messages.getMessage("V_QUOTA", quotaStr.toString()));

       // set last backup
       String lastBackupStr = " - ";
       // A last-backup time of zero or earlier counts as no backup and shows " - ". Otherwise the
       // local time is written as year-month-day hour:minute. Calendar months are zero-based,
       // hence the +1, so month index 0 is shown as 01.
       if (config.getLastBackupDate().getTime() > 0) {
           Calendar cal = Calendar.getInstance();
           cal.setTime(config.getLastBackupDate());
           lastBackupStr = new StringBuffer().append(cal.get(Calendar.YEAR)).append("-").append(twoDigits(cal.get(Calendar.MONTH) + 1)).append("-").append(twoDigits(cal.get(Calendar.DATE))).append(" ").append(twoDigits(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(twoDigits(cal.get(Calendar.MINUTE))).toString();
       }
       summaryPanel.setField(lastBackupKey, UIRes.messages.getMessage("V_LASTBACKUP", lastBackupStr));
   }

   /**
    * Pads only single-character strings. So 7 becomes 07 and 12 stays 12, while -5 is already two
    * characters long and is returned unchanged.
    */
   public final String twoDigits(int val) {
      String value = Integer.toString(val);
      if (value.length() == 1)
         value = "0" + value;
      return value;
   }

   /////////////////////////////////////
   //       tab panel accessors       //
   /////////////////////////////////////
   
   protected final BackupPanel getBackupPanel() {
      // getComponent(0) throws if the tab is still empty, so this accessor, like the other two,
      // may only be called after postInit. It returns null when child 0 is some other kind of
      // component.
      Component comp = backupTab.getComponent(0);
      if (comp != null && (comp instanceof BackupPanel))
         return (BackupPanel) comp;
      return null;
   }
   
   protected final RestorePanel getRestorePanel() {
      Component comp = restoreTab.getComponent(0);
      if (comp != null && (comp instanceof RestorePanel))
         return (RestorePanel) comp;
      return null;
   }

   protected final LogPanel getLogPanel() {
      Component comp = logTab.getComponent(0);
      if (comp != null && (comp instanceof LogPanel))
         return (LogPanel) comp;
      return null;
   }

   //////////////////////////////////
   //              open            //
   //////////////////////////////////

   public static final void showMainWindow() {
      // Only one main window exists, kept in BrandResources.instance. Later calls just show it
      // again. The first call constructs the frame, fills it, refreshes the backup state before
      // showing it centred, records the context in the recent list, and then asks about any backup
      // sets missing from the remote file information.
      if (BrandResources.instance != null) {
         BrandResources.instance.show();
         return;
      }

      BrandResources.instance = new MainFrame();
      BrandResources.instance.postInit();
      MainController.refreshBackupState();

      WindowUtils.centerWindow(BrandResources.instance);
      BrandResources.instance.show();
      addToRecentList();

      BrandResources.instance.promptMissingBackupSets();
   }


   //////////////////////////////////
   //              exit            //
   //////////////////////////////////

   protected final void exitApplication() {
      // Exiting takes two confirmations. The first is MainController's own check. The second is a
      // Yes/No/Cancel save prompt: Cancel or closing the dialog keeps the application running, Yes
      // saves and aborts the exit if the save fails, and No exits without saving.
      if (!MainController.confirmExit()) {
         return;
      }

      int option = JOptionPane.showConfirmDialog(
         this, UIRes.messages.getMessage("M_INF_SAVE"),
         BrandResources.getTitle(), 
         JOptionPane.YES_NO_CANCEL_OPTION,
         JOptionPane.WARNING_MESSAGE);

      if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
         return;
      if (option == JOptionPane.YES_OPTION && !saveSettings(false))
         return;

      // Cleanup order: stop the session watcher, release the MAPI session, then hide and dispose
      // the window before terminating the JVM with status 0.
      if (sessionWatcher != null)
         sessionWatcher.shutdown();

      MAPIExMessageBackupManager.releaseSession();
      setVisible(false);
      dispose();
      System.exit(0);
   }


   //////////////////////////////////
   //            helpers           //
   //////////////////////////////////
   
   protected final void openHelp() {
      // Only the first file matched by HelpFileFilter is opened. On platforms other than Windows
      // and Mac nothing happens.
      if (binFiles == null || binFiles.length <= 0)
         return;
      
      if (BuildFlags.isWindows)
         openFileWindows(binFiles[0]);
      else if (BuildFlags.isMac)
         openFileMac(binFiles[0]);
   }
       
       
   //////////////////////////////////
   //            helpers           //
   //////////////////////////////////
   
   /* open file in mac
    */
   public static final void openFileMac(final File file) {
      // Passes the canonical path to /usr/bin/open as a separate argument, so spaces in the path
      // need no quoting. Any failure, including the path lookup, is silently ignored.
      try {
         Runtime.getRuntime().exec(new String[] {"/usr/bin/open", file.getCanonicalPath()}); 
      }
      catch (Exception e) {}
   }

   /* open file in windows
    */
   public static final void openFileWindows(final File file) {
      // Files ending in .chm, checked case-insensitively, are opened with hh.exe. Any other file
      // is handed to cmd.exe /c, so Windows opens it with its associated program. Any failure is
      // silently ignored.
      try {
         if (file.getPath().toLowerCase().endsWith(".chm")) {
            Runtime.getRuntime().exec(new String[] {"hh.exe", file.getPath()});
         }
         else {
            Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", file.getPath()});
         }
      }
      catch (Exception e) {
      }

   }

   /* open unzip wizard
    */
   protected final void openUnzipWizard() {
       // The files offered to the wizard come from the backup set currently selected in
       // MainController.
       ArrayList fileList = ProfileData.getUnzipList(MainController.getSelectedBackupSetId());
       UnzipWizard dlg = new UnzipWizard(this, fileList);
       dlg.setVisible(true);
   }

   /* open decrypt wizard
    */
   protected final void openDecryptWizard() {
       new DecryptWizard(this).setVisible(true);
   }

   /* open restore dialog
    */
   protected final void showRestoreDialog() {
      // Opens the restore dialog only when a restore source is chosen and it has at least one
      // selection. An empty or missing selection produces a warning instead, and no dialog opens.
      RestorePanel panel = getRestorePanel();
      if (panel == null) {
         return;
      }

      RestoreSource item = panel.getRestoreSource();

      if (item != null && item.getSelections().size() > 0) {
          RestoreDialog dlg = new RestoreDialog(BrandResources.getInstance(), panel.getRestoreSource());
          dlg.setVisible(true);
      }
      else {
         JOptionPane.showMessageDialog(this, 
             UIRes.messages.getMessage("M_ERR_RESTORESOURCE"), 
             UIRes.messages.getMessage("V_WARN"), JOptionPane.WARNING_MESSAGE);
      }
   }

   /* open a dialog for each backup set not found in the remote file info
    */
   protected final void promptMissingBackupSets() {
       // Compares each backup set in the local profile against the remote file information. Every
       // set id the remote side cannot find gets its own dialog, shown one after another. Nothing
       // is checked when there is no remote file information.
       RemoteFileInfo rfInfo = BrandResources.getContext().getRemoteFileInfo();
       if (rfInfo == null) {
           return;
       }
       ArrayList sets = ProfileData.getBackupSets();
       String bsetId = null;
       for (int i = 0; sets != null && i < sets.size(); i++) {
           bsetId = ((BackupSet)sets.get(i)).getId();
           if (rfInfo.findBackupSet(bsetId) == null) {
               new MissingBackupSetDialog(this, bsetId).setVisible(true);
           }
       }
   }
   

   /**
    * Menu and tool bar saves show progress. exitApplication instead calls saveSettings(false)
    * directly.
    */
   protected final void saveProfile() {
      saveSettings(true);
   }
   
   /* save profile
    */
   protected final boolean saveSettings(boolean showProgress) {
       // Returns true when MainController.saveProfile completes. When it throws, the exception
       // message is shown as an error and false is returned, which exitApplication uses to stay
       // open.
       try {
           MainController.saveProfile(showProgress);
           return true;
       }
       catch (Exception e) {
       MainController.showError(this, e.getMessage());
       return false;
      }
   }

   /**
    * Synchronized so the welcome text can be replaced from another thread while writes stay
    * serialized.
    */
   public final synchronized void setWelcomeText(final String message) {
      welcomeText = message;
   }

   //////////////////////////////////
   //      listener impls          //
   //////////////////////////////////

   public final void windowClosing(final WindowEvent event) {
      // Routes a window close request into the same confirm-and-save path as the Exit menu item.
      exitApplication();
   }

   /* update menu items when a menu is selected
    */
   public final void menuSelected(final MenuEvent event) {
      // Refreshes menu state just before a menu opens. The backup set list is fetched on every
      // call. Fixed menus only have items enabled or disabled, while submenus listing backup sets
      // are cleared and rebuilt, so they always match the current profile.
      Object source = event.getSource();
      ArrayList bset = null;
      BackupSet bs = null;
      bset = ProfileData.getBackupSets();

      if (source == backupSetMenu) {
         // Delete is usable only when at least one backup set exists.
         if (bset.size() <= 0) {
            deleteMenu.setEnabled(false);
         }
         else {
            deleteMenu.setEnabled(true);
         }
      }
      else if (source == newMenu) {
         // Beyond the Windows check in initMenuBar, a system state backup set is enabled only when
         // one of the three Windows flags checked here is set.
         if (!BuildFlags.isWindowsXp && !BuildFlags.isWindows2003 && !BuildFlags.isWindowsVista) {
            newSysStateItem.setEnabled(false);
         }
         else {
            newSysStateItem.setEnabled(true);
         }
      }
      else if (source == deleteMenu) {
         JMenuItem freeItem = null;
         // Each entry is labelled with the set name, and its action command is the C_BSET_DEL
         // message followed by the set id. onMenuAction removes that prefix to recover the id. For
         // example, with id 42 the command is the C_BSET_DEL text plus 42.
         deleteMenu.removeAll();
         for (int i = 0; i < bset.size(); i++) {
            bs = (BackupSet) bset.get(i);
            freeItem = new JMenuItem(bs.getName());
            freeItem.addActionListener(menuActionListener);
            freeItem.setFont(Fonts.menuFont);
            freeItem.setIcon(BackupSetIcons.getIcon(bs));
            freeItem.setActionCommand(UIRes.messages.getMessage("C_BSET_DEL") + bs.getId());
            deleteMenu.add(freeItem);
         }
      }
      else if (source == backupMenu) {
         if (bset.size() <= 0) {
            backupSourceMenu.setEnabled(false);
            startBackupMenu.setEnabled(false);
         }
         else {
            backupSourceMenu.setEnabled(true);
            startBackupMenu.setEnabled(true);
         }

         // Stop is enabled whenever any backup is running, regardless of which set it belongs to.
         if (MainController.getRunningBackupCount() > 0) {
            stopBackupMenu.setEnabled(true);
         }
         else {
            stopBackupMenu.setEnabled(false);
         }
      }
      else if (source == backupSourceMenu) {
         JMenuItem freeItem = null;
         backupSourceMenu.removeAll();
         for (int i = 0; i < bset.size(); i++) {
            bs = (BackupSet) bset.get(i);
            freeItem = new JMenuItem(bs.getName());
            freeItem.addActionListener(menuActionListener);
            freeItem.setFont(Fonts.menuFont);
            freeItem.setIcon(SourceIcons.getIcon(bs));
            freeItem.setActionCommand(UIRes.messages.getMessage("C_BSRC_SELECT") + bs.getId());
            backupSourceMenu.add(freeItem);
         }
      }
      else if (source == startBackupMenu) {
         JMenuItem freeItem = null;
         startBackupMenu.removeAll();
         for (int i = 0; i < bset.size(); i++) {
            bs = (BackupSet) bset.get(i);
            // Lists only sets that are not already running. The stop submenu below lists the
            // opposite set, so each backup set appears in exactly one of the two.
            if (!MainController.isBackupRunning(bs.getId())) {
               freeItem = new JMenuItem(bs.getName());
               freeItem.addActionListener(menuActionListener);
               freeItem.setFont(Fonts.menuFont);
               freeItem.setIcon(BackupSetIcons.getIcon(bs));
               freeItem.setActionCommand(startBackupLabel + bs.getId());
               startBackupMenu.add(freeItem);
            }
         }
      }
      else if (source == stopBackupMenu) {
         JMenuItem freeItem = null;
         stopBackupMenu.removeAll();
         for (int i = 0; i < bset.size(); i++) {
            bs = (BackupSet) bset.get(i);
            if (MainController.isBackupRunning(bs.getId())) {
               freeItem = new JMenuItem(bs.getName());
               freeItem.addActionListener(menuActionListener);
               freeItem.setFont(Fonts.menuFont);
               freeItem.setIcon(BackupSetIcons.getIcon(bs));
               freeItem.setActionCommand(stopBackupLabel + bs.getId());
               stopBackupMenu.add(freeItem);
            }
         }
      }
      else if (source == restoreMenu) {
         if (bset.size() <= 0) {
            restoreSourceMenu.setEnabled(false);
         }
         else {
            restoreSourceMenu.setEnabled(true);
         }

         // Restore Files is disabled when there is no restore panel or no chosen restore source. A
         // source with an empty selection still enables it, and showRestoreDialog then shows its
         // warning.
         RestorePanel panel = getRestorePanel();
         if (panel == null) {
            restoreItem.setEnabled(false);
            return;
         }
         if (panel.getRestoreSource() == null) {
            restoreItem.setEnabled(false);
            return;
         }
         restoreItem.setEnabled(true);
      }
      else if (source == restoreSourceMenu) {
         JMenuItem freeItem = null;
         restoreSourceMenu.removeAll();
         for (int i = 0; i < bset.size(); i++) {
            bs = (BackupSet) bset.get(i);
            freeItem = new JMenuItem(bs.getName());
            freeItem.addActionListener(menuActionListener);
            freeItem.setFont(Fonts.menuFont);
            freeItem.setIcon(SourceIcons.getIcon(bs));
            freeItem.setActionCommand(UIRes.messages.getMessage("C_RSRC_SELECT") + bs.getId());
            restoreSourceMenu.add(freeItem);
         }
      }
      else if (source == viewMenu) {
         // On any tab other than backup, Profile is always enabled, since choosing it switches to
         // the backup tab first. On the backup tab it follows the panel's profile lock.
         if (backupTab != tabbedPane.getSelectedComponent())
            profileItem.setEnabled(true);
         else {
            BackupPanel panel = getBackupPanel();
            if (panel == null) {
               return;
            }

            if (panel.isProfileLocked()) {
               profileItem.setEnabled(false);
            }
            else {
               profileItem.setEnabled(true);
            }
         }
      }
   }

   //////////////////////////////////
   //         menu actions         //
   //////////////////////////////////

   public final void onMenuAction(final ActionEvent event) {
      // Dispatches on the action command. Exact matches against the fixed labels are checked
      // first, and the prefix matches for per-backup-set entries come last. A bare start or stop
      // label, or the labels of the New and Delete submenus, therefore reach the empty branches
      // above and do nothing, while a label followed by an id falls through to a prefix branch.
      if (!(event.getSource() instanceof JMenuItem)) return;

      String cmd = event.getActionCommand();

      if (cmd.equals(UIRes.messages.getMessage("C_NEW"))) {
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_NEW_BSET"))) {
         MainController.newFileBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("BSET_SYS_STATE"))) {
         MainController.newSystemStateBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_NEW_LOTUSBSET"))) {
         MainController.newLotusBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_NEW_EXCHANGEBSET"))) {
         MainController.newExchangeBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("MSEXMAPIMAIL_BSET"))) {
         MainController.newExchangeMailBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_NEW_SQLBSET"))) {
         MainController.newMsSqlBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("NOUN_BSET", UIRes.messages.getMessage("SPACE_B" , "MySQL")))) {
          MainController.newMySqlBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_NEW_ORACLEBSET"))) {
          MainController.newOracleBackupSet(false, true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("B_DEL"))) {
      }
      else if (cmd.equals(saveLabel)) {
         saveProfile();
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_EXIT"))) {
         exitApplication();
      }
      else if (cmd.equals(startBackupLabel)) {
         // start backup menu invoked, do nothing.
      }
      else if (cmd.equals(stopBackupLabel)) {
          // stop backup invoked, do nothing
      }
      else if (cmd.equals(restoreFilesLabel)) {
         showRestoreDialog();
      }
      else if (cmd.equals(UIRes.messages.getMessage("UNZIPLC"))) {
          openUnzipWizard();
      }
      else if (cmd.equals(UIRes.messages.getMessage("DECRYP_WIZARD"))) {
          openDecryptWizard();
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_PROFILE"))) {
         // Switches to the backup tab before checking the profile lock, so the profile opens only
         // when the backup panel is unlocked.
         if (backupTab != tabbedPane.getSelectedComponent())
            tabbedPane.setSelectedComponent(backupTab);

         BackupPanel panel = getBackupPanel();
         if (panel == null) {
            return;
         }
         if (!panel.isProfileLocked()) {
            MainController.openProfile();
         }
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_BACKUP"))) {
         // The View menu items select their tab and move focus into that tab's panel.
         // setSelectedComponent requires the tab to be present in the pane.
         tabbedPane.setSelectedComponent(backupTab);
         JComponent component = getBackupPanel();
         if (component != null)
            component.requestFocus();
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_RESTORE"))) {
         tabbedPane.setSelectedComponent(restoreTab);
         JComponent component = getRestorePanel();
         if (component != null)
            component.requestFocus();
      }
      else if (cmd.equals(UIRes.messages.getMessage("C_LOG"))) {
         tabbedPane.setSelectedComponent(logTab);
         JComponent component = getLogPanel();
         if (component != null)
            component.requestFocus();
      }
      else if (cmd.equals(UIRes.messages.getMessage("ABOUT"))) {
         AboutDialog dlg = new AboutDialog(this);
         dlg.setVisible(true);
      }
      else if (cmd.equals(UIRes.messages.getMessage("HELP_TOPICS"))) {
         openHelp();
      }
      else if (cmd.startsWith(UIRes.messages.getMessage("C_BSET_DEL"))) {
         // Whatever is left of the command after StringUtil.replace removes the C_BSET_DEL label
         // is passed on as the backup set id.
         MainController.deleteBackupSet(
            StringUtil.replace(cmd, UIRes.messages.getMessage("C_BSET_DEL"), "", 1));
      }
      else if (cmd.startsWith(UIRes.messages.getMessage("C_BSRC_SELECT"))) {
         tabbedPane.setSelectedComponent(backupTab);
         BackupPanel panel = getBackupPanel();
         if (panel != null) {
            panel.selectBackupSource(
                     StringUtil.replace(cmd, UIRes.messages.getMessage("C_BSRC_SELECT"), "", 1));
         }
      }
      else if (cmd.startsWith(startBackupLabel)) {
         // The id left after removing the start label is passed both to MainController and to the
         // backup panel, which supplies the settings for that set. Nothing starts if the panel is
         // missing.
         cmd = StringUtil.replace(cmd, startBackupLabel, "", 1);
         BackupPanel panel = getBackupPanel();
         if (panel != null) {
            MainController.startBackup(cmd, panel.getBackupSettings(cmd));
         }
      }
      else if (cmd.startsWith(stopBackupLabel)) {
         cmd = StringUtil.replace(cmd, stopBackupLabel, "", 1);
         MainController.stopBackup(cmd);
      }
      else if (cmd.startsWith(UIRes.messages.getMessage("C_RSRC_SELECT"))) {
         tabbedPane.setSelectedComponent(restoreTab);
         RestorePanel panel = getRestorePanel();
         if (panel != null) {
            panel.selectRestoreSource(StringUtil
                           .replace(cmd, UIRes.messages.getMessage("C_RSRC_SELECT"), "", 1));
         }
      }
   }

   //////////////////////////////
   //       toolbar actions    //
   //////////////////////////////

   public final void onToolbarAction(final ActionEvent event) {
      // The Start button does double duty. On the backup tab it starts the backup set selected in
      // MainController, and on the restore tab it opens the restore dialog, matching the label
      // tabChanged gives it. On the log tab the button is hidden. Stop always targets the selected
      // backup set.
      String bset = null;
      Component selComponent = null;

      Object source = event.getSource();
      if (source == saveButton) {
         saveProfile();
      }
      else if (source == startButton) {
         selComponent = tabbedPane.getSelectedComponent();
         if (selComponent == backupTab) {
            bset = MainController.getSelectedBackupSetId();
            BackupPanel panel = getBackupPanel();
            if (panel != null) {
               MainController.startBackup(bset, panel.getBackupSettings(bset));
            }
         }
         else if (selComponent == restoreTab) {
            showRestoreDialog();
         }
      }
      else if (source == stopButton) {
         MainController.stopBackup(MainController.getSelectedBackupSetId());
      }
   }
   
   //////////////////////////////
   //      tab selection       //
   //////////////////////////////
   
   public final void tabChanged(final ChangeEvent event) {
      // Keeps the View menu and tool bar in step with the selected tab. The current tab's View
      // item is disabled and the other two are enabled. The Start button is relabelled or hidden,
      // and the content for the newly shown tab is refreshed.
      FeatureRestrictions languageSettings = BrandResources.getContext().getRestrictions();
      Component selComponent = tabbedPane.getSelectedComponent();

      if (selComponent == backupTab) {
         backupViewItem.setEnabled(false);
         restoreViewItem.setEnabled(true);
         logItem.setEnabled(true);
         // Start, Stop and the trailing separator show only when start/stop is allowed. Restoring
         // the labels here undoes the relabelling done for the restore tab.
         if (!languageSettings.isBackupStartStopHidden()) {
            startButton.setText(startBackupLabel);
            startButton.setVisible(true);
            stopButton.setText(stopBackupLabel);
            stopButton.setVisible(true);
            toolBarSeparator2.setVisible(true);
         }
         else {
            startButton.setVisible(false);
            stopButton.setVisible(false);
            toolBarSeparator2.setVisible(false);
         }
         MainController.refreshBackupState();
      }
      else if (selComponent == restoreTab) {
         backupViewItem.setEnabled(true);
         restoreViewItem.setEnabled(false);
         logItem.setEnabled(true);
         // Stop never applies to restore. Start becomes Restore Files and is explicitly enabled,
         // since the backup tab may have left it disabled.
         stopButton.setVisible(false);
         if (!languageSettings.isRestoreFilesHidden()) {
            startButton.setEnabled(true);
            startButton.setText(restoreFilesLabel);
            startButton.setVisible(true);
            toolBarSeparator2.setVisible(true);
         }
         else {
            startButton.setVisible(false);
            toolBarSeparator2.setVisible(false);
         }
         RestorePanel panel = getRestorePanel();
         if (panel != null) {
            panel.reloadSources();
         }
      }
      else if (selComponent == logTab) {
         backupViewItem.setEnabled(true);
         restoreViewItem.setEnabled(true);
         logItem.setEnabled(false);
         startButton.setVisible(false);
         stopButton.setVisible(false);
         toolBarSeparator2.setVisible(false);
         LogPanel panel = getLogPanel();
         if (panel != null) {
            panel.reloadLog();
         }
      }
   }
   
   /**
    * Passes focus to the first child of the selected tab, which after postInit is its panel.
    * Nothing happens if the tab is empty.
    */
   public final void tabFocusGained(final FocusEvent event) {
      Component component = tabbedPane.getSelectedComponent();
      
      if (component != null && (component instanceof Container)) {
         Container container = (Container)component;
         if (container.getComponentCount() <= 0)
            return;
         container.getComponent(0).requestFocus();
      }
   }
   
   //////////////////////////////////
   //            helpers           //
   //////////////////////////////////

   // replace any entry for the same settings file with the current context
   private static final void addToRecentList() {
      // Keeps one entry per settings file in the recent-context list stored in the home directory.
      // Entries with the same canonical settings path are removed, compared case-insensitively on
      // Windows, and so are entries whose path cannot be resolved. The current context is then
      // appended at the end and the list saved. For example, [A, current, C] becomes [A, C,
      // current]. All failures are ignored.
      AppContext appContext = BrandResources.getContext();

      try {
         File recentFile = appContext.getHomeDir();
         ArrayList recentList = RecentContexts
                                         .load(recentFile);

         if (recentList == null) {
            recentList = new ArrayList();
         }
         else if (recentList.size() > 0) {
            String filePath = appContext.getSettingsFile().getCanonicalPath();
            for (int i = 0; i < recentList.size(); i++) {
               try {
                  String refPath = ((AppContext) recentList.get(i))
                                       .getSettingsFile().getCanonicalPath();
                  if (BuildFlags.isWindows) {
                     filePath = filePath.toLowerCase();
                     refPath = refPath.toLowerCase();
                  }
                  // Decrementing i after a removal makes the loop test the element that moved into
                  // position i. Without it, the entry right after a removed one would be skipped.
                  if (filePath.equals(refPath))
                     recentList.remove(i--);
               } 
               catch (Exception e) {
                  recentList.remove(i--);
               }
            }
         }

         recentList.add(appContext);
         RecentContexts.save(recentList, recentFile);
      } 
      catch (Exception e) {}
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can be
    * called from the static icon initializers, which cannot throw checked exceptions.
    */
   static final Class classForName(final String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * Declared after the icon fields but has no initializer, so it keeps the value the first icon
    * initializer assigned. Static initializers run in textual order, and an initializer here would
    * overwrite that cached class with whatever it assigned.
    */
   static Class mainClass;
}
