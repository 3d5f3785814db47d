/*
 * Checks how AppConfig settles its env, client id, app id and server: defaults come from the two
 * properties files on the test classpath, system properties override them, and loadArgs then
 * replaces them from "key=value" arguments. Tests may set system properties freely because the
 * after-each hook clears every key they touch.
 */
package com.torrorex.leto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The test classpath holds leto-env.properties (env=dev, clientid=client-a, server.dev=repo-dev)
 * and leto.properties (app=demo).
 */
class AppConfigTest {
    @AfterEach
    void clearSystemProperties() {
        // The list must hold every key a test sets; a leftover "env=prod" would change the server
        // that the next test resolves.
        for (String key : new String[]{"env", "clientid", "app", "server", "server.dev"}) {
            System.clearProperty(key);
        }
    }

    @Test
    void resolvesSettingsWithSystemPropertiesOverFiles() {
        AppConfig config = new AppConfig(AppConfigTest.class);
        assertEquals("dev|client-a|demo|repo-dev", config.env + "|" + config.clientId + "|" + config.appId + "|" + config.letoServer);

        // There is no server.prod and no plain server, so the server falls back to
        // "file:./repository".
        System.setProperty("env", "prod");
        assertEquals("file:./repository", new AppConfig(AppConfigTest.class).letoServer);
        // With env=prod still unmatched, the plain "server" key now applies.
        System.setProperty("server", "repo-x");
        assertEquals("repo-x", new AppConfig(AppConfigTest.class).letoServer);
        // Back on dev, server.dev from the file beats the server system property, so the per-env
        // key is looked up before the plain one.
        System.setProperty("env", "dev");
        assertEquals("repo-dev", new AppConfig(AppConfigTest.class).letoServer);

        // A system property for server.dev overrides the file's value for the same key.
        System.setProperty("server.dev", "repo-y");
        System.setProperty("clientid", "client-b");
        System.setProperty("app", "shop");
        config = new AppConfig(AppConfigTest.class);
        assertEquals("client-b|shop|repo-y", config.clientId + "|" + config.appId + "|" + config.letoServer);
    }

    @Test
    void missingEnvClientIdOrAppStopsConstruction() {
        // An empty value counts as missing; the key is the failure message, and clearing it keeps
        // only one key empty per round.
        for (String key : new String[]{"env", "clientid", "app"}) {
            System.setProperty(key, "");
            assertThrows(RuntimeException.class, () -> new AppConfig(AppConfigTest.class), key);
            System.clearProperty(key);
        }
    }

    @Test
    void loadArgsReplacesSettingsAndEditsEnv() {
        AppConfig config = new AppConfig(AppConfigTest.class);
        // "--verbose" has no '=' and is passed over without error, and "+test,dev" adds test to
        // dev, giving "dev,test".
        config.loadArgs("app=shop", "server=repo-z", "clientid=client-c", "--verbose", "env=+test,dev");
        assertEquals("shop|repo-z|client-c|dev,test", config.appId + "|" + config.letoServer + "|" + config.clientId + "|" + config.env);
        // A leading '-' removes one env; with no sign, as in the next call, the list is replaced
        // whole.
        config.loadArgs("env=-dev");
        assertEquals("test", config.env);
        config.loadArgs("env=prod,qa");
        assertEquals("prod,qa", config.env);

        // An unknown key and a value holding a second '=' both throw.
        assertThrows(RuntimeException.class, () -> config.loadArgs("port=80"));
        assertThrows(RuntimeException.class, () -> config.loadArgs("app=a=b"));
    }
}
