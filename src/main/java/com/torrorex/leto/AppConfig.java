/*
 * Resolves the server location, environment, application id and client id when constructed, then
 * lets loadArgs override them from key=value arguments. Server, env and client id come from, in
 * rising precedence, a fixed settings file chosen by operating system, the classpath
 * leto-env.properties, and JVM system properties. The app id comes only from classpath
 * leto.properties or a system property. Construction throws a RuntimeException when any of the
 * four ends up empty.
 */
package com.torrorex.leto;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.torrorex.Conv;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class AppConfig {
    private static final Logger log = LoggerFactory.getLogger(AppConfig.class);
    private static final String SERVER_PROPERTIES_LINUX = "/opt/leto/settings.properties";
    private static final String SERVER_PROPERTIES_WINDOWS = "C:/opt/leto/settings.properties";
    private static final ResourceLoader RESOURCE_LOADER = new DefaultResourceLoader();
    private static final String LETO_ENV = "classpath:./leto-env.properties";
    private static final String LETO = "classpath:./leto.properties";
    private static final String DEFAULT_LETO_SERVER = "file:./repository";
    private static final String CFG_APP = "app";
    private static final String CFG_LETO_SERVER = "server";
    private static final String CFG_ENV = "env";
    private static final String CFG_CLIENT_ID = "clientid";

    String letoServer;
    String env;
    String appId;
    String clientId;

    <T> AppConfig(Class<T> clazz) {
        String envFile;
        if (IpUtils.isOSWindows()) {
            envFile = SERVER_PROPERTIES_WINDOWS;
        } else {
            envFile = SERVER_PROPERTIES_LINUX;
        }
        Properties prop = new Properties();
        // A missing or unreadable settings file is only logged, so the later sources can still
        // supply every value.
        try {
            try (FileInputStream fileInput = new FileInputStream(envFile)) {
                prop.load(fileInput);
            }
        } catch (IOException e) {
            log.error("load " + envFile, e);
        }
        // Copies the file's entries and loads the classpath file over them, so classpath keys win
        // on conflict; if it cannot be read, the file's entries alone remain.
        prop = readConfigFile(LETO_ENV, prop);
        Properties systemProperties = System.getProperties();
        String defaultLetoServer = systemProperties.getProperty(CFG_LETO_SERVER, prop.getProperty(CFG_LETO_SERVER, DEFAULT_LETO_SERVER));
        this.env = systemProperties.getProperty(CFG_ENV, prop.getProperty(CFG_ENV, ""));
        if (Strings.isNullOrEmpty(this.env)) {
            throw new RuntimeException("env is null!");
        }
        this.clientId = systemProperties.getProperty(CFG_CLIENT_ID, prop.getProperty(CFG_CLIENT_ID, ""));
        if (Strings.isNullOrEmpty(this.clientId)) {
            throw new RuntimeException("clientid is null!");
        }
        // Per-environment override: with env dev the key is server.dev; when neither a system
        // property nor a loaded entry has it, the plain server value resolved above, or
        // file:./repository, is used.
        String envMetaServer = CFG_LETO_SERVER + "." + this.env;
        this.letoServer = systemProperties.getProperty(envMetaServer, prop.getProperty(envMetaServer, defaultLetoServer));
        if (Strings.isNullOrEmpty(this.letoServer)) {
            throw new RuntimeException(envMetaServer + " is null!");
        }
        Properties propApp = readConfigFile(LETO, new Properties());
        this.appId = Conv.NS(systemProperties.getProperty(CFG_APP, propApp.getProperty(CFG_APP, "")));
        if (Strings.isNullOrEmpty(this.appId)) {
            throw new RuntimeException("appId is null! " + LETO + " is: [" + Joiner.on(",").join(propApp.stringPropertyNames()) + "], " + LETO_ENV + " is :["
                    + Joiner.on(",").join(prop.stringPropertyNames()) + "]");
        }
    }

    /**
     * Returns a new Properties holding a copy of defaults, if given, with the resource at
     * configPath loaded over it; configPath uses Spring resource syntax such as classpath: or
     * file:. An IOException while reading is logged as a warning and the copy of defaults is
     * returned instead.
     */
    public static Properties readConfigFile(String configPath, Properties defaults) {
        Properties props = new Properties();
        if (defaults != null) {
            props.putAll(defaults);
        }
        InputStream in = null;
        try {
            Resource resource = AppConfig.RESOURCE_LOADER.getResource(configPath);
            in = resource.getInputStream();
            if (in != null) {
                props.load(in);
            }
        } catch (IOException ex) {
            log.warn("Reading config failed: {}", ex.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return props;
    }

    /**
     * Applies overrides for app, server, env and clientid given as key=value; arguments without
     * '=' are skipped, while an unknown key or a second '=' throws. A null or empty array only
     * logs.
     */
    public void loadArgs(String... args) {
        if (args == null || args.length <= 0) {
            log.info("args is null!!");
            return;
        }
        for (String arg : args) {
            if (arg.contains("=")) {
                // The -1 limit keeps empty parts, so app= yields an empty value instead of a
                // single element.
                String[] kvs = arg.split("\\=", -1);
                if (kvs.length > 2) {
                    throw new RuntimeException("error args:" + Joiner.on("=").join(kvs));
                }
                String k = kvs[0];
                String v = kvs[1];
                if (CFG_APP.equals(k)) {
                    this.appId = v;
                } else if (CFG_LETO_SERVER.equals(k)) {
                    this.letoServer = v;
                } else if (CFG_ENV.equals(k)) {
                    // env is edited as a set: from dev, env=+test gives dev,test, env=-dev removes
                    // dev, and env=qa,prod replaces the list; the linked set keeps first-seen
                    // order and drops duplicates.
                    Set<String> envs = Sets.newLinkedHashSet(Splitter.on(",").omitEmptyStrings().split(env));
                    if (v.startsWith("+")) {
                        envs.addAll(Splitter.on(",").omitEmptyStrings().splitToList(v.substring(1)));
                    } else if (v.startsWith("-")) {
                        envs.removeAll(Splitter.on(",").omitEmptyStrings().splitToList(v.substring(1)));
                    } else {
                        envs = Sets.newLinkedHashSet(Splitter.on(",").omitEmptyStrings().split(v));
                    }
                    this.env = Joiner.on(",").join(envs);
                } else if (CFG_CLIENT_ID.equals(k)) {
                    this.clientId = v;
                } else {
                    throw new RuntimeException("error args:" + Joiner.on("=").join(kvs));
                }
            }
        }
        log.info("args is {}", Joiner.on(",").join(args));
    }


}
