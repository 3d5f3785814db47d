/*
 * Turns the springboot segment's JSON into a Spring property source. onChange stores the text, and
 * setup registers this object as a context initializer. initialize, which Spring runs while the
 * context is prepared, parses the stored JSON and puts the result first among the property
 * sources. LetoManage must deliver the segment before Spring starts, or initialize finds nothing.
 */
package com.torrorex.leto;

import com.google.common.base.Strings;
import com.torrorex.YvanUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;

public class SpringBootListener implements ConfigListener, ApplicationContextInitializer<ConfigurableApplicationContext> {
    private static final Logger log = LoggerFactory.getLogger(SpringBootListener.class);
    private static final String SPRING_BOOT_NAME = "applicationConfig:[leto-spring-root]";
    private String springBootPropertiesJson;
    private Map<String,Object> springBootMap;

    @Override
    public String watchSegment() {
        return "springboot";
    }

    @Override
    public void onChange(ConfigChangeEvent changeEvent) {

        String jsonContent = changeEvent.getChanges();
        if (Strings.isNullOrEmpty(jsonContent)) {
            // Empty content leaves any earlier JSON in place.
            return;
        }
        this.springBootPropertiesJson = jsonContent;
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        MutablePropertySources propertySources = applicationContext.getEnvironment().getPropertySources();
        if (Strings.isNullOrEmpty(springBootPropertiesJson)){
            log.info("springboot configuration empty!");
            return;
        }
        Map<String, Object> bootMap = YvanUtil.jsonToMap(this.springBootPropertiesJson);
        if (bootMap != null && !bootMap.isEmpty()) {
            MapPropertySource config = new MapPropertySource(SPRING_BOOT_NAME, bootMap);
            // addFirst gives these values precedence over the property sources already present.
            propertySources.addFirst(config);
        }
        log.info("springboot configuration has inited!");
        // Recorded even when the parse result is null or empty, so the getter reflects the last
        // attempt.
        this.springBootMap = bootMap;
    }

    @Override
    public void setup(LetoManage letoManage) {
        letoManage.springApplication.addInitializers(this);
    }

    public Map<String, Object> getSpringBootMap() {
        return springBootMap;
    }
}
