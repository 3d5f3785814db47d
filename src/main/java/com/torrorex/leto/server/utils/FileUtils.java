/*
 * Turns loose path segments into one slash-separated relative path with normalizePath, then
 * resolves, reads, writes, lists or deletes the file it names. Profile variants are named by
 * putting "-env" before the extension. getEnvResource builds such names, and getEnvOfResource
 * gathers the base file and each existing variant in order. listFileNoEnv, getFileName,
 * getProfileName and getExtName take those names apart again. YAML goes through the YAML mapper
 * shared from YvanUtil, and checked exceptions escape unchecked through @SneakyThrows.
 */
package com.torrorex.leto.server.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrorex.Conv;
import com.torrorex.YvanUtil;
import com.torrorex.leto.ResourceFoundException;
import com.torrorex.platform.JsonWapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    private static final ObjectMapper objectMapper = YvanUtil.objectMapper;
    /**
     * Shared YAML mapper used by both readYaml overloads and by writeYaml.
     */
    private static final ObjectMapper objectYamlMapper = YvanUtil.objectYamlMapper;

    /**
     * Takes Strings, Lists, String arrays and other Object arrays in any mix, and silently skips
     * any other argument type; non-String elements are converted with Conv.NS.
     */
    public static String normalizePath(final Object... paths) {
        if (paths.length == 0) {
            return "";
        }

        List<String> fs = Lists.newArrayList();
        for (Object obj : paths) {
            if (obj instanceof String) {
                fs.add((String) obj);
            } else if (obj instanceof List) {
                for (Object v : ((List<Object>) obj)) {
                    fs.add(Conv.NS(v));
                }
            } else if (obj instanceof String[]) {
                for (String v : ((String[]) obj)) {
                    fs.add(v);
                }
            } else if (obj instanceof Object[]) {
                for (Object v : ((Object[]) obj)) {
                    fs.add(Conv.NS(v));
                }
            }
        }

        String path = Joiner.on("/").join(fs);
        // Joining and then splitting with empty parts dropped collapses doubled, leading and
        // trailing slashes and turns backslashes into slashes, so ("a/", "\\b", "", "c.txt") gives
        // "a/b/c.txt" and "/etc/x" gives "etc/x".
        List<String> vs = Splitter.on('/').omitEmptyStrings().splitToList(path.replace("\\", "/"));
        return Joiner.on("/").join(vs);
    }


    /**
     * Returns the base file first, then one file per env in the order listed, keeping only those
     * that exist; envs "dev,test" with "conf/app.yml" checks conf/app.yml, conf/app-dev.yml and
     * conf/app-test.yml.
     */
    public static List<File> getEnvOfResource(String envs, Object... paths) {
        final List<File> resourceList = Lists.newArrayList();

        File fileRaw = FileUtils.getEnvResource("", paths);
        if (fileRaw != null && fileRaw.exists()) {
            resourceList.add(fileRaw);
        }

        // Empty entries are dropped, so "" or "dev,,test" work, but spaces around names are not
        // trimmed.
        List<String> envArray = Splitter.on(",").omitEmptyStrings().splitToList(envs);
        for (String env : envArray) {
            File file = FileUtils.getEnvResource(env, paths);
            if (file != null && file.exists()) {
                resourceList.add(file);
            }
        }

        return resourceList;
    }

    /**
     * A null or empty env returns the plain path; otherwise the env is inserted into the last
     * segment only, and nothing checks that the file exists.
     */
    public static File getEnvResource(String env, final Object... fileNameRawObj) {
        if (Strings.isNullOrEmpty(env)) {
            return getResourceQuietly(fileNameRawObj);
        }

        List<String> filePaths = Splitter.on("/").omitEmptyStrings().splitToList(FileUtils.normalizePath(fileNameRawObj));
        // Reached only when normalization leaves no segments, which gives a File for the empty
        // path.
        if (filePaths.size() <= 0) {
            return new File(FileUtils.normalizePath(fileNameRawObj));
        }

        String ext, fn, fileNameRaw = filePaths.get(filePaths.size() - 1);
        int dot = fileNameRaw.lastIndexOf('.');
        // A dot counts only when it is not the last character, so "app." has no extension and
        // becomes "app.-dev", while ".env" becomes "-dev.env".
        if (dot > -1 && dot < (fileNameRaw.length() - 1)) {
            // The extension is lowercased, so "App.YML" with env dev resolves to "App-dev.yml".
            ext = fileNameRaw.substring(dot + 1).toLowerCase();
            fn = fileNameRaw.substring(0, dot);
        } else {
            ext = "";
            fn = fileNameRaw;
        }

        Object[] filePathArray = new Object[filePaths.size()];
        filePaths.toArray(filePathArray);
        filePathArray[filePaths.size() - 1] = fn + "-" + env + (Strings.isNullOrEmpty(ext) ? "" : "." + ext);
        return getResourceQuietly(filePathArray);
    }

    /**
     * Throws ResourceFoundException with the canonical path when the file is missing, and uses the
     * two-argument form when the file exists but cannot be read.
     */
    @SneakyThrows
    public static File getResource(final Object... paths) {
        File file = new File(normalizePath(paths));
        log.debug("read {}", file.getCanonicalPath());
        if (!file.exists()) {
            throw new ResourceFoundException(file.getCanonicalPath());
        }
        if (!file.canRead()) {
            throw new ResourceFoundException(file.getCanonicalPath(), true);
        }
        return file;
    }

    /**
     * Builds the target File without checking that it or its parent exists; only the canonical
     * path is logged.
     */
    @SneakyThrows
    public static File getWriteFile(final Object... paths) {
        File file = new File(FileUtils.normalizePath(paths));
        log.debug("write {}", file.getCanonicalPath());
        return file;
    }

    @SneakyThrows
    public static File getResourceQuietly(final Object... paths) {
        File file = new File(normalizePath(paths));
        log.debug("qtryread {}", file.getCanonicalPath());
        return file;
    }

    /**
     * Needs an existing readable file, because getResource throws first; the stream is closed by
     * try-with-resources even when parsing fails.
     */
    @SneakyThrows
    public static <T> T readYaml(final Class<T> clazz, final Object... location) {
        File file = FileUtils.getResource(location);
        try (InputStream is = new FileInputStream(file)) {
            return objectYamlMapper.readValue(is, clazz);
        }
    }

    @SneakyThrows
    public static void writeYaml(final Object object, final Object... location) {
        File file = FileUtils.getWriteFile(location);
        objectYamlMapper.writerWithDefaultPrettyPrinter().writeValue(file, object);
    }

    @SneakyThrows
    public static void write(String content, File file) {
        YvanUtil.saveToFile(file.getCanonicalPath(), content);
    }

    /**
     * Parses into a generic tree wrapped in JsonWapper; a call whose first argument is a Class
     * resolves to the typed overload instead.
     */
    @SneakyThrows
    public static JsonWapper readYaml(final Object... location) {
        File file = FileUtils.getResource(location);
        try (InputStream is = new FileInputStream(file)) {
            JsonNode jsonNode = objectYamlMapper.readTree(is);
            return new JsonWapper(jsonNode);
        }
    }

    /**
     * getResource throws for a missing file, so the empty-string branch of readContent(File)
     * applies only when a File is passed in directly.
     */
    public static String readContent(final Object... location) {
        File file = FileUtils.getResource(location);
        return readContent(file);
    }

    @SneakyThrows
    public static String readContent(File file) {
        if (!file.exists()) {
            return "";
        }
        try (InputStream is = new FileInputStream(file)) {
            // Reads as UTF-8 line by line and joins with "\n", so CRLF line ends become LF and a
            // final newline is dropped.
            List<String> lines = IOUtils.readLines(is, Charset.forName("UTF-8"));
            return Joiner.on("\n").join(lines);
        }
    }

    /**
     * Keeps regular files only; File.listFiles returns null when the path is not a directory or
     * cannot be read.
     */
    public static File[] listFile(final Object... paths) {
        final File file = new File(normalizePath(paths));
        return file.listFiles(r -> {
            return r.isFile();
        });
    }


    public static Collection<String> listFileNoEnv(final Object... paths) {
        final File file = new File(normalizePath(paths));
        final File[] files = file.listFiles(r -> {
            return r.isFile();
        });

        final Set<String> r = Sets.newLinkedHashSet();
        if (files == null) {
            return r;
        }
        for (File f : files) {
            // Any hyphen counts, and the base is the text before the last hyphen plus the
            // extension, so "app-dev.yml" and "app.yml" both give "app.yml" and the LinkedHashSet
            // keeps one copy in listing order.
            if (f.getName().contains("-")) {
                String ext = getExtName(f.getName());
                String fn = f.getName().substring(0, f.getName().lastIndexOf("-")) + (Strings.isNullOrEmpty(ext) ? "" : "." + ext);
                r.add(fn);
            } else {
                r.add(f.getName());
            }
        }
        return r;
    }


    /**
     * Accepts every entry that is not a regular file, which includes directories.
     */
    public static File[] listDirectory(final Object... paths) {
        final File file = new File(normalizePath(paths));
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isFile();
            }
        });
    }

    public static boolean exists(final Object... paths) {
        return FileUtils.getResourceQuietly(paths).exists();
    }

    /**
     * Returns false for a missing file; directories are removed recursively by commons-io, whose
     * IOException on failure propagates instead of returning false.
     */
    @SneakyThrows
    public static boolean delete(File file) {
        log.debug("delete {}", file.getCanonicalPath());
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            org.apache.commons.io.FileUtils.deleteDirectory(file);
            return true;
        }
        return file.delete();
    }

    public static boolean delete(final Object... paths) {
        return FileUtils.delete(FileUtils.getResourceQuietly(paths));
    }

    /**
     * Returns the parent part of the normalized path, so "a/b/c.txt" gives "a/b", and a single
     * segment gives "".
     */
    public static String getFullPath(final Object... paths) {
        String fullName = normalizePath(paths);
        List<String> fns = Splitter.on("/").omitEmptyStrings().splitToList(fullName);
        if (fns.size() <= 1) {
            return "";
        }

        return normalizePath(fns.subList(0, fns.size() - 1));
    }


    /**
     * The hyphen check comes before the dot check, so "app-dev.yml" and "app.yml" both give "app",
     * and "app.v2-dev" gives "app.v2".
     */
    public static String getFileName(final Object... paths) {
        String fullName = normalizePath(paths);
        List<String> fns = Splitter.on("/").omitEmptyStrings().splitToList(fullName);

        // An empty or all-slash path leaves fns empty, and this get throws
        // IndexOutOfBoundsException.
        String fileProfileName = fns.get(fns.size() - 1);

        if (fileProfileName.contains("-")) {
            int pos = fileProfileName.lastIndexOf("-");
            return fileProfileName.substring(0, pos);
        } else {
            if (fileProfileName.contains(".")) {
                int pos = fileProfileName.lastIndexOf(".");
                return fileProfileName.substring(0, pos);
            } else {
                return fileProfileName;
            }

        }
    }

    /**
     * ("dev", "conf/app-test.yml") gives "conf/app-dev.yml"; a single-segment path gives an empty
     * parent, so ("dev", "app.yml") gives "/app-dev.yml".
     */
    public static String getFullProfileName(final String profile, final Object... paths) {
        String ext = getExtName(paths);
        return getFullPath(paths) + "/" + getFileName(paths) +
                (Strings.isNullOrEmpty(profile) ? "" : "-" + profile) +
                (Strings.isNullOrEmpty(ext) ? "" : "." + ext);
    }

    /**
     * Same rebuild without the directory part, so ("dev", "conf/app.yml") gives "app-dev.yml", and
     * an empty profile gives "app.yml".
     */
    public static String getFileProfileName(final String profile, final Object... paths) {
        String ext = getExtName(paths);
        return getFileName(paths) +
                (Strings.isNullOrEmpty(profile) ? "" : "-" + profile) +
                (Strings.isNullOrEmpty(ext) ? "" : "." + ext);
    }

    /**
     * Only the last segment is examined, and the text after its last dot is lowercased, so
     * "archive.TAR.GZ" gives "gz" and "a.dir/file" gives "".
     */
    public static String getExtName(final Object... paths) {
        String fullName = normalizePath(paths);
        List<String> fns = Splitter.on("/").omitEmptyStrings().splitToList(fullName);

        String fileProfileName = fns.get(fns.size() - 1);

        int pos = fileProfileName.lastIndexOf('.');
        if (pos < 0) {
            return "";
        } else {
            return fileProfileName.substring(pos + 1).toLowerCase();
        }
    }

    public static String getProfileName(final Object... paths) {
        //file/of/Path/fileName-profile.ext_name
        //file/of/Path/fileName.ext_name
        //file/of/Path/fileName

        String fullName = normalizePath(paths);
        List<String> fns = Splitter.on("/").omitEmptyStrings().splitToList(fullName);

        String fileProfileName = fns.get(fns.size() - 1);

        // A name without a hyphen has no profile, whatever its extension.
        if (!fileProfileName.contains("-")) {
            return "";
        }

        int pos = fileProfileName.lastIndexOf('-');
        // The profile runs from after the last hyphen to the last dot, or to the end when there is
        // no dot, so "fileName-test.ext_name" gives "test" and "fileName-dev" gives "dev".
        int dot = fileProfileName.lastIndexOf('.');
        if (dot < 0) {
            return fileProfileName.substring(pos + 1);
        } else {
            return fileProfileName.substring(pos + 1, dot);
        }

    }

    /**
     * Prints six empty lines for the names without a hyphen, then "test", "dev" and "dev" for the
     * three profiled names.
     */
    public static void main(String[] args) {
        System.out.println(FileUtils.getProfileName("file/of/Path/fileName.ext_name"));
        System.out.println(FileUtils.getProfileName("file/of/Path/fileName"));
        System.out.println(FileUtils.getProfileName("file/of/Path.abc/fileName.txt"));


        System.out.println(FileUtils.getProfileName("fileName.ext_name"));
        System.out.println(FileUtils.getProfileName("fileName"));
        System.out.println(FileUtils.getProfileName("fileName.txt"));

        System.out.println(FileUtils.getProfileName("file/of/Path/fileName-test.ext_name"));
        System.out.println(FileUtils.getProfileName("file/of/Path/fileName-dev"));
        System.out.println(FileUtils.getProfileName("file/of/Path.abc/fileName-dev.txt"));
    }

}
