/*
 * Builds one repository under target/config-api before all tests and asks ConfigApi for segment
 * content. It checks both segment kinds: springboot, where a project's YAML file and its env
 * copies merge and flatten into JSON keys, and logback, where XML files merge into one
 * configuration that LogbackListener then applies. It also covers a failing placeholder, malformed
 * XML, segments that give empty content, and listeners handed empty content. The ConfigApi is
 * static so that @BeforeAll can set it once for every test.
 */
package com.torrorex.leto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.torrorex.YvanUtil;
import com.torrorex.leto.api.ConfigApi;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

class ConfigApiTest {
    static ConfigApi configApi;

    @BeforeAll
    static void writeRepository() throws Exception {
        // projects/<name>.yml lists the files of each segment and config_files holds them; bare
        // lists none, and broken points at a file with an unresolvable placeholder and an XML file
        // whose element is never closed.
        configApi = new ConfigApi(TestFiles.repo("config-api",
                "projects/shop.yml", "segments:\n  springboot: [shop.yml]\n  logback: [base.xml, app.xml]\n",
                "projects/bare.yml", "segments: {}\n",
                "projects/broken.yml", "segments:\n  springboot: [bad.yml]\n  logback: [bad.xml]\n",
                "config_files/shop.yml", "server:\n  port: 80\n  host: base\nlist: [a, {x: 1}]\nhome: /srv\n",
                "config_files/shop-dev.yml", "server:\n  host: dev\n  path: ${home}/app\n",
                "config_files/shop-test.yml", "server:\n  host: test\n",
                "config_files/bad.yml", "path: ${missing}/app\n",
                "config_files/bad.xml", "<configuration><oops></configuration>",
                "config_files/base.xml", "<configuration><root level=\"INFO\"><appender-ref ref=\"A\"/></root>"
                        + "<logger name=\"leto.x\" level=\"INFO\"/><appender name=\"A\" class=\"ch.qos.logback.core.ConsoleAppender\">"
                        + "<encoder><pattern>%msg%n</pattern></encoder></appender><timestamp key=\"t\" datePattern=\"yyyy\"/></configuration>",
                "config_files/app.xml", "<configuration><logger name=\"leto.x\" level=\"WARN\"/><property name=\"dir\" value=\"/logs\"/></configuration>"));
    }

    @Test
    void springBootSegmentMergesEnvFilesAndFlattensKeys() {
        // Env "dev,test" applies shop.yml, then shop-dev.yml, then shop-test.yml, so host ends as
        // "test" while port stays 80; ${home} resolves to "/srv" from the base file, and nested
        // keys and lists flatten, e.g. list[1].x.
        Map<String, Object> properties = YvanUtil.jsonToMap(configApi.getSegmentContent("dev,test", "shop", "springboot"));
        assertEquals(Map.of("server.port", 80, "server.host", "test", "server.path", "/srv/app", "list[0]", "a", "list[1].x", 1, "home", "/srv"), properties);
    }

    @Test
    void unknownPlaceholderFails() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> configApi.getSegmentContent("dev", "broken", "springboot"));
        assertEquals("not found configration:[missing]", e.getMessage());
    }

    @Test
    void logbackSegmentMergesXmlInFixedOrderAndReconfiguresLogback() throws Exception {
        String xml = configApi.getSegmentContent("dev", "shop", "logback");
        List<Element> elements = DocumentHelper.parseText(xml).getRootElement().elements();
        // The merged output holds two added properties ahead of the files' own, then timestamp,
        // appender, logger and root, whatever the order in the source files, and the logger
        // leto.x, given in both files, appears once.
        assertEquals(List.of("property:PROCESS_ID", "property:APP_NAME", "property:dir", "timestamp:null", "appender:A", "logger:leto.x", "root:null"),
                elements.stream().map(e -> e.getName() + ":" + e.attributeValue("name")).toList());
        // APP_NAME takes the project name.
        assertEquals("shop", elements.get(1).attributeValue("value"));

        new LogbackListener().onChange(new ConfigChangeEvent("logback", xml));
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // WARN comes from app.xml, listed after base.xml in the project, so the later file wins
        // for a shared logger.
        assertEquals(Level.WARN, loggerContext.getLogger("leto.x").getLevel());
    }

    @Test
    void brokenLogbackFileGivesErrorAnswer() {
        // A parse failure comes back as a JSON answer holding only success=false and msg, in that
        // order, instead of an exception.
        Map<String, Object> answer = YvanUtil.jsonToMap(configApi.getSegmentContent("dev", "broken", "logback"));
        assertEquals(false, answer.get("success"));
        assertEquals(List.of("success", "msg"), List.copyOf(answer.keySet()));
    }

    @Test
    void segmentWithoutParserOrInProjectGivesEmpty() {
        // Opens the same folder through a "file:" server string: shop lists no db@yml segment and
        // bare lists no springboot files, so both give "".
        ConfigApi fileApi = new ConfigApi("file:./target/config-api");
        assertEquals("", fileApi.getSegmentContent("dev", "shop", "db@yml"));
        assertEquals("", fileApi.getSegmentContent("dev", "bare", "springboot"));
    }

    @Test
    void listenersKeepCurrentSetupOnEmptyContent() {
        SpringBootListener springBoot = new SpringBootListener();
        springBoot.onChange(new ConfigChangeEvent("springboot", ""));
        GenericApplicationContext applicationContext = new GenericApplicationContext();
        // Counting the sources first lets the test show that initialize adds none after empty
        // content.
        int sources = applicationContext.getEnvironment().getPropertySources().size();
        springBoot.initialize(applicationContext);
        assertEquals(sources, applicationContext.getEnvironment().getPropertySources().size());

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The level is set first so that the empty logback change can be seen to leave it
        // untouched.
        loggerContext.getLogger("leto.keep").setLevel(Level.ERROR);
        LogbackListener logback = new LogbackListener();
        logback.onChange(new ConfigChangeEvent("logback", ""));
        assertEquals(Level.ERROR, loggerContext.getLogger("leto.keep").getLevel());
        assertNull(logback.getLogbackConfigContent());
    }
}
