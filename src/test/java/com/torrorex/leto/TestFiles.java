package com.torrorex.leto;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Writes a small repository under target/, read relative to the working directory.
 */
final class TestFiles {
    static String repo(String name, String... pathsAndContents) throws Exception {
        String root = "target/" + name;
        FileUtils.deleteDirectory(new File(root));
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            FileUtils.writeStringToFile(new File(root, pathsAndContents[i]), pathsAndContents[i + 1], StandardCharsets.UTF_8);
        }
        return root;
    }
}
