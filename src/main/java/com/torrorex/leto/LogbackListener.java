/*
 * Reconfigures Logback from the XML content of the logback segment when LetoManage delivers it,
 * and keeps the last XML that was applied.
 */
package com.torrorex.leto;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.util.StatusPrinter;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackListener implements ConfigListener {
    private static final Logger log = LoggerFactory.getLogger(LogbackListener.class);
    private String logbackConfigContent;

    @Override
    public String watchSegment() {
        return "logback";
    }

    /**
     * SneakyThrows lets checked exceptions from encoding or Joran configuration escape without a
     * throws clause.
     */
    @SneakyThrows
    @Override
    public void onChange(ConfigChangeEvent changeEvent) {
        String xmlContent = changeEvent.getChanges();
        if (Strings.isNullOrEmpty(xmlContent)) {
            log.info("logback configuration empty!");
            return;
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlContent.getBytes("utf-8"))) {
            LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(lc);
            // Reset clears the current logger context before the new XML is applied, so the XML
            // replaces the existing setup rather than adding to it.
            lc.reset();
            configurator.doConfigure(inputStream);
            StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
            log.info("logback configuration has inited!");
            // Stored only after doConfigure returns, so a failing XML leaves the previously
            // recorded content unchanged.
            logbackConfigContent = xmlContent;
        }
    }

    @Override
    public void setup(LetoManage letoManage) {
        //nothing
    }

    public String getLogbackConfigContent() {
        return logbackConfigContent;
    }
}
