package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The profiles opened lately, oldest first: a text file in the home folder with the path of one
 * settings file a line. A profile that cannot be read is left out.
 */
class RecentContexts {
    static final String FILE_NAME = "recent.txt";

    /** The recent profiles; an empty list when there is no list yet. */
    static ArrayList load(File homeDir) throws IOException {
        ArrayList list = new ArrayList();
        File file = new File(homeDir, FILE_NAME);
        if (!file.exists()) return list;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().length() == 0) continue;
                try {
                    list.add(new AppContext(new File(line.trim())));
                } catch (IOException e) {
                    // an unreadable profile drops out of the list
                }
            }
        } finally {
            in.close();
        }
        return list;
    }

    static void save(ArrayList contexts, File homeDir) throws IOException {
        homeDir.mkdirs();
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(homeDir, FILE_NAME)), "UTF-8"));
        try {
            for (int i = 0; i < contexts.size(); i++) {
                out.println(((AppContext) contexts.get(i)).getSettingsFile().getPath());
            }
        } finally {
            out.close();
        }
    }
}
