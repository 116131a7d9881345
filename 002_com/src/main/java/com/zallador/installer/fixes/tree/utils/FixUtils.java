package com.zallador.installer.fixes.tree.utils;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.readme.ReadmeWorker;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.updatemanager.FixRepoDesc;
import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class FixUtils {

    private static final String README_DIR = "readme";

    private FixUtils() {}

    /**
     * @return the name shown for a fix: its display name, or id_version when it has none
     */
    public static String getFixDisplayName(IUMock fix) {
        String displayName = fix.getDisplayName();
        return displayName == null || displayName.trim().isEmpty() ? fix.getIdAndVersion() : displayName;
    }

    /**
     * Splits text at each separator that is not preceded by the escape character; escape characters are removed.
     * E.g. getTokens("a.b\\.c", '.', '\\') gives "a" and "b.c".
     */
    public static String[] getTokens(String text, char separator, char escape) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        String source = text == null ? "" : text;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == escape && i + 1 < source.length()) {
                token.append(source.charAt(++i));
            } else if (c == separator) {
                tokens.add(token.toString());
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        tokens.add(token.toString());
        return tokens.toArray(new String[0]);
    }

    /**
     * Creates a worker that fetches readmes from the fix repository of this session: from the image file for
     * an image repository, otherwise from the repository URL. Readmes are kept in the "readme" temp directory.
     */
    public static ReadmeWorker createAndGetReadmeWorker(IInstallerAccess installerAccess) throws MalformedURLException {
        FixRepoDesc repository = installerAccess.getUpdatesInstallationSession().getUpdatesRepository();
        URL repositoryURL = repository.isLocal() ? repository.getLocation().toURI().toURL() : repository.getId().toURL();
        File localStorage = new File(installerAccess.getTempFilesUtils().getTempFilesDir(), README_DIR);
        return new ReadmeWorker(repositoryURL, localStorage.toPath(), installerAccess);
    }

    /**
     * Saves the readmes of all fixes selected in the tree into the directory.
     */
    public static void saveReadmeFiles(String directory, IFixTree tree, ReadmeWorker readmeWorker) throws Exception {
        readmeWorker.saveReadmes(tree.getAllSelectedFixes(), Paths.get(directory));
    }
}
