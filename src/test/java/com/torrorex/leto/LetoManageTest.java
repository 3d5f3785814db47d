/*
 * Runs LetoManage end to end against a repository under target/leto-manage: the arguments pick the
 * app, the server and an extra env, the two listeners get the springboot and logback segments, and
 * Spring starts the nested App. Its constructor stores the context in a static field, the one way
 * the test reaches it after run returns.
 */
package com.torrorex.leto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

class LetoManageTest {
    static ConfigurableApplicationContext context;

    @Configuration
    static class App {
        App(ConfigurableApplicationContext applicationContext) {
            context = applicationContext;
        }
    }

    @Test
    void runHandsSegmentsToListenersAndStartsSpring() throws Exception {
        String server = TestFiles.repo("leto-manage",
                "projects/shop.yml", "segments:\n  springboot: [shop.yml]\n  logback: [logback.xml]\n",
                "config_files/shop.yml", "shop:\n  name: base\n  port: 80\n",
                "config_files/shop-test.yml", "shop:\n  name: test\n",
                "config_files/logback.xml", "<configuration><root level=\"INFO\"/></configuration>");
        // CACHE is static and keyed by segment name, so entries left from another run in this JVM
        // would be served instead of this repository.
        LetoManage.CACHE.clear();
        LetoManage letoManage = new LetoManage(App.class);
        LogbackListener logback = new LogbackListener();
        letoManage.addListener(new SpringBootListener());
        letoManage.addListener(logback);
        // "+test" adds test to the dev env from leto-env.properties, and no shop-dev.yml exists,
        // so shop-test.yml overrides name while port stays from the base file.
        letoManage.run(new String[]{"app=shop", "server=" + server, "env=+test"});

        ConfigurableEnvironment environment = context.getEnvironment();
        // Leto's property source comes first, ahead of Spring's own.
        assertEquals("applicationConfig:[leto-spring-root]", environment.getPropertySources().iterator().next().getName());
        assertEquals("test", environment.getProperty("shop.name"));
        assertEquals("80", environment.getProperty("shop.port"));
        assertTrue(logback.getLogbackConfigContent().contains("value=\"shop\""));
        // The segment is cached by name: the repository is not read again.
        TestFiles.repo("leto-manage");
        // The call just before emptied the folder, so only the cached string can give this same
        // object.
        assertSame(LetoManage.CACHE.get("springboot"), letoManage.getSegmentContent("springboot"));
        context.close();
    }
}
