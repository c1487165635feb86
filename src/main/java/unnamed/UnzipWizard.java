/*
 * A modal dialog lists the zip files given, all selected to start, takes a target folder and, on
 * Start, unpacks each selected zip on a worker thread. Each zip goes into the target plus the
 * zip's parent folder taken relative to the selected set's local copy folder, so the local copy's
 * folder layout is kept. Progress lines reach the log area through the event thread. Start and
 * Close stay off until the run ends, however it ends, and a zip that fails is logged while the run
 * goes on to the next.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Tools > Unzip: unpacks the zipped local copies of a backup set (the files given, all chosen at
 * first) into a folder, each entry under its path: the zip's folder relative to the set's local
 * copy folder, then its path in the zip file.
 */
public class UnzipWizard extends JDialog {
    /**
     * Holds the files given as File objects; start casts each selected value back to File.
     */
    private final JList fileList;
    /** <local copy path>/<set id> of the selected set, the folder the files given are found in. */
    private final File localCopy;
    private final JTextField targetField = new JTextField(30);
    private final JTextArea logArea = new JTextArea(10, 50);
    private final JButton startButton = new JButton(UIRes.messages.getMessage("UNZIP_START"));
    private final JButton closeButton = new JButton(UIRes.messages.getMessage("CLOSE"));

    public UnzipWizard(MainFrame frame, ArrayList files) {
        super(frame, UIRes.messages.getMessage("UNZIP_TITLE"), true);
        fileList = new JList(files.toArray());
        BackupSet set = BrandResources.getContext().getConfig()
            .getBackupSet(MainController.getSelectedBackupSetId());
        // With no set selected, localCopy stays null; otherwise, with path /copies and id 7, it is
        // /copies/7.
        localCopy = set == null ? null : new File(set.getLocalCopySettings().getPath(), set.getId());
        // Selects every row; with no files the interval would run from 0 to -1, so the call is
        // skipped.
        if (files.size() > 0) {
            fileList.setSelectionInterval(0, files.size() - 1);
        }
        JPanel target = new JPanel(new BorderLayout(5, 0));
        target.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        target.add(new JLabel(UIRes.messages.getMessage("UNZIP_TO")), BorderLayout.WEST);
        target.add(targetField, BorderLayout.CENTER);
        target.add(DialogUtil.browseButton(this, targetField), BorderLayout.EAST);
        logArea.setEditable(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(startButton);
        buttons.add(closeButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(target, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        // The file list sits above the log in a vertical split.
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(fileList),
                                            new JScrollPane(logArea)), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);

        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Appends a line on the event thread, so the worker thread can call it; lines show in the
     * order they were queued.
     */
    private void log(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logArea.append(message + "\n");
            }
        });
    }

    private void start() {
        // The selection and the target are read on the event thread before the worker starts, so a
        // later change in the dialog doesn't reach a running unzip.
        final List chosen = fileList.getSelectedValuesList();
        final File target = new File(targetField.getText().trim());
        // Both buttons are off while the worker runs, so no second run starts and the dialog isn't
        // closed midway; the finally block below turns them back on.
        startButton.setEnabled(false);
        closeButton.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < chosen.size(); i++) {
                        File zip = (File) chosen.get(i);
                        try {
                            // Example: local copy /c/7 and zip /c/7/a/b/x.zip give folder a/b, so
                            // x.zip unpacks into target/a/b.
                            String folder = localCopy.toPath().relativize(zip.getParentFile().toPath()).toString();
                            unzip(zip, new File(target, folder));
                            log(UIRes.messages.getMessage("UNZIP_DONE", zip.getAbsolutePath()));
                        } catch (IOException e) {
                            log(UIRes.messages.getMessage("UNZIP_FAILED", zip.getAbsolutePath(), e.getMessage()));
                        }
                    }
                } finally {
                    // Runs whether the loop ends normally or by an exception, and goes through
                    // invokeLater because Swing components are touched only on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            startButton.setEnabled(true);
                            closeButton.setEnabled(true);
                        }
                    });
                }
            }
        }, "Unzip").start();
    }

    /** Unpacks zip into target. */
    static void unzip(File zip, File target) throws IOException {
        // Entries are read in stream order; each file entry is written through its own stream,
        // closed before the next entry is read.
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name, which may hold slashes, becomes a path under target.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for file entries too, since a zip need not hold directory
                // entries before the files in them.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                try {
                    // transferTo copies up to the end of the current entry only, not of the whole
                    // zip.
                    in.transferTo(os);
                } finally {
                    os.close();
                }
                // getTime is -1 when the entry carries no time; then the file keeps the time it
                // was written.
                if (entry.getTime() != -1) {
                    file.setLastModified(entry.getTime());
                }
            }
        } finally {
            // Closing the zip stream also closes the FileInputStream under it, on success or
            // failure.
            in.close();
        }
    }
}
