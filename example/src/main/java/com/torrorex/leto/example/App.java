package com.torrorex.leto.example;

import com.torrorex.leto.LetoManage;
import com.torrorex.leto.LogbackListener;
import com.torrorex.leto.SpringBootListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.env.Environment;

/**
 * A host app: Leto reads its settings and the repository, then Spring Boot starts.
 */
@SpringBootApplication
public class App implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(App.class);
    private final Environment environment;

    public App(Environment environment) {
        this.environment = environment;
    }

    public static void main(String[] args) {
        // Without this Spring Boot sets logback up again after LogbackListener applied the
        // repository's logback.xml.
        System.setProperty("org.springframework.boot.logging.LoggingSystem", "none");
        LetoManage letoManage = new LetoManage(App.class);
        letoManage.addListener(new SpringBootListener());
        letoManage.addListener(new LogbackListener());
        letoManage.run(args);
    }

    @Override
    public void run(String... args) {
        System.out.println("demo.greeting = " + environment.getProperty("demo.greeting"));
        System.out.println("demo.log-dir = " + environment.getProperty("demo.log-dir"));
        log.info("{} started", environment.getProperty("demo.name"));
    }
}
