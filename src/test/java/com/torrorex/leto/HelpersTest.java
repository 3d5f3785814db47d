/*
 * Pins down small helpers with worked inputs: SegmentHelper splitting segment names such as
 * "db@yml" into name and extension and mapping them to HTTP content types, and FileUtils
 * normalizing paths, inserting, swapping or dropping the profile in names like app-dev.yml, and
 * writing, reading, listing and deleting files in a repository written under target/file-utils.
 */
package com.torrorex.leto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrorex.leto.server.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class HelpersTest {
    @Test
    void segmentNamesSplitIntoNameAndExtension() {
        // A name with '@' splits at it, while springboot and logback carry fixed extensions, json
        // and xml.
        assertEquals("db yml springboot json logback xml", String.join(" ",
                SegmentHelper.getSegmentName("db@yml"), SegmentHelper.getSegmentExt("db@yml"),
                SegmentHelper.getSegmentName("springboot"), SegmentHelper.getSegmentExt("springboot"),
                SegmentHelper.getSegmentName("logback"), SegmentHelper.getSegmentExt("logback")));
        assertEquals("db@yml", SegmentHelper.createSegmentName("db", "yml"));
        // For springboot no "@yml" is added.
        assertEquals("springboot", SegmentHelper.createSegmentName("springboot", "yml"));
        // Known segments and plain extensions map to their types; "db@yml" falls to text/plain.
        assertEquals("application/json text/xml text/yaml text/properties text/plain", String.join(" ",
                SegmentHelper.getHttpContentType("springboot"), SegmentHelper.getHttpContentType("logback"),
                SegmentHelper.getHttpContentType("yml"), SegmentHelper.getHttpContentType("properties"),
                SegmentHelper.getHttpContentType("db@yml")));
        // A name with neither '@' nor a known segment throws ArithmeticException.
        assertThrows(ArithmeticException.class, () -> SegmentHelper.getSegmentName("db"));
    }

    @Test
    void pathsAndProfileNames() {
        // Backslashes and doubled slashes become one '/', the leading slash is dropped, and list
        // and array parts are appended.
        assertEquals("a/b/c/d/e", FileUtils.normalizePath("/a//b\\c", List.of("d"), new String[]{"e"}));
        // The env goes in before the extension with a '-', the extension is lowercased and the
        // folder loses its leading slash: "app.YML" becomes "app-dev.yml".
        assertEquals(new File("conf/app-dev.yml"), FileUtils.getEnvResource("dev", "/conf", "app.YML"));
        // With nothing after the dot, "-dev" is appended after it.
        assertEquals(new File("app.-dev"), FileUtils.getEnvResource("dev", "app."));
        assertEquals("a/b", FileUtils.getFullPath("a/b/c.yml"));
        assertEquals("", FileUtils.getFullPath("c.yml"));
        assertEquals("app app", FileUtils.getFileName("a/app-dev.yml") + " " + FileUtils.getFileName("app.yml"));
        // The profile dev is swapped for test and the folder kept; with an empty env, as next,
        // both the profile and the folder go.
        assertEquals("conf/app-test.yml", FileUtils.getFullProfileName("test", "conf/app-dev.yml"));
        assertEquals("app.yml", FileUtils.getFileProfileName("", "conf/app-dev.yml"));
        // Only the last extension counts, lowercased.
        assertEquals("gz", FileUtils.getExtName("a.tar.GZ"));
        // The profile is the text after the last '-' of the file name: the dot in the folder x.abc
        // is ignored, no '-' gives "", and a name without an extension still gives "dev".
        assertEquals("dev||dev", FileUtils.getProfileName("x.abc/name-dev.txt") + "|" + FileUtils.getProfileName("x/name.txt")
                + "|" + FileUtils.getProfileName("name-dev"));
    }

    @Test
    void filesAreWrittenReadListedAndDeleted() throws Exception {
        String root = TestFiles.repo("file-utils", "dir/x.yml", "x: 1");
        // writeYaml and readYaml round-trip a nested map, and readYaml without a class gives a
        // tree read by path.
        FileUtils.writeYaml(Map.of("a", Map.of("b", 1)), root, "app.yml");
        assertEquals(Map.of("a", Map.of("b", 1)), FileUtils.readYaml(Map.class, root, "app.yml"));
        assertEquals(1, FileUtils.readYaml(root, "app.yml").asObject(Integer.class, "a", "b"));
        // Reading turns CRLF into LF and drops the trailing newline.
        FileUtils.write("x\r\ny\n", new File(root, "app-dev.txt"));
        assertEquals("x\ny", FileUtils.readContent(root, "app-dev.txt"));
        assertThrows(ResourceFoundException.class, () -> FileUtils.readContent(root, "none.txt"));

        // listFile gives files but not the folder, and listFileNoEnv strips profiles, so
        // app-dev.txt shows as app.txt.
        assertEquals(Set.of("app.yml", "app-dev.txt"), Stream.of(FileUtils.listFile(root)).map(File::getName).collect(Collectors.toSet()));
        assertEquals(Set.of("app.yml", "app.txt"), Set.copyOf(FileUtils.listFileNoEnv(root)));
        assertEquals("dir", FileUtils.listDirectory(root)[0].getName());
        // delete is true for a folder that exists and false once it is gone.
        assertTrue(FileUtils.delete(root, "dir"));
        assertFalse(FileUtils.exists(root, "dir"));
        assertFalse(FileUtils.delete(root, "dir"));
    }
}
