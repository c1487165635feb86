package unnamed;

import java.io.File;
import java.io.FileFilter;

/** Accepts the help files of the bin folder: .chm, .htm, .html and .pdf files. */
class HelpFileFilter implements FileFilter {
    private static final String[] EXTENSIONS = {".chm", ".htm", ".html", ".pdf"};

    HelpFileFilter(MainFrame frame) {
    }

    public boolean accept(File file) {
        if (!file.isFile()) return false;
        String name = file.getName().toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (name.endsWith(EXTENSIONS[i])) return true;
        }
        return false;
    }
}
