/*
 * Connects configuration loading to Spring Boot startup. Construction resolves AppConfig and
 * builds the Spring application, and listeners are added before run. run then applies command-line
 * overrides, feeds each listener its segment content, and finally starts Spring. The order matters
 * because Spring-side listeners read what onChange stored while the context is being initialized.
 */
package com.torrorex.leto;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrorex.leto.api.ConfigApi;
import com.torrorex.leto.reg.ConfigRegistry;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;

public class LetoManage {
    private static final Logger log = LoggerFactory.getLogger(LetoManage.class);
    /**
     * Keyed by segment name only and shared by all instances; a non-null fetched content is kept
     * and reused for later calls with that name.
     */
    final static ConcurrentMap<String, String> CACHE = Maps.newConcurrentMap();

    private final AppConfig appConfig;
    private final ConfigRegistry configRegistry;
    private ConfigApi configApi;

    private final List<ConfigListener> listeners = Lists.newCopyOnWriteArrayList();

    final SpringApplication springApplication;

    public <T> LetoManage(Class<T> clazz) {
        springApplication = new SpringApplication(clazz);
        this.appConfig = new AppConfig(clazz);
        this.configApi = new ConfigApi(appConfig.letoServer);
        this.configRegistry = new ConfigRegistry();
    }

    public void addListener(ConfigListener listener) {
        // setup runs before the listener is stored, so it can register hooks such as Spring
        // initializers ahead of run.
        listener.setup(this);
        this.listeners.add(listener);
    }

    private void applySegment(ConfigListener listener) {
        String segmentName = listener.watchSegment();
        listener.onChange(new ConfigChangeEvent(segmentName, this.getSegmentContent(segmentName)));
    }

    public String getSegmentContent(String segment) {
        return CACHE.computeIfAbsent(segment, k -> this.configApi.getSegmentContent(this.appConfig.env, this.appConfig.appId, segment));
    }


    public void run(String[] args) {
        log.info("leto config init ...");
        this.appConfig.loadArgs(args);
        // A server arg points the segments at another repository.
        this.configApi = new ConfigApi(appConfig.letoServer);
        log.info("leto app={}, env={}, letoServer={}, clientId={}", appConfig.appId, Sets.newLinkedHashSet(Splitter.on(",").omitEmptyStrings().split(appConfig.env)), appConfig.letoServer, appConfig.clientId);
        // Must precede springApplication.run, which triggers the initializers that read the
        // content stored here.
        listeners.forEach(this::applySegment);
        this.springApplication.run(args);
    }
}
