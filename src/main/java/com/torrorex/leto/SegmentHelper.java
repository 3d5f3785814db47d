/*
 * Parses and builds segment names of the form name@type. springboot and logback are reserved names
 * whose types are fixed to json and xml. It also maps a type to an HTTP content type.
 */
package com.torrorex.leto;

public class SegmentHelper {
    public static final String SPRING_BOOT = "springboot";
    public static final String LOGBACK = "logback";
    public static final String JSON = "json";
    public static final String XML = "xml";
    public static final String YAML = "yml";
    public static final String TEXT = "txt";
    public static final String PROP = "properties";

    public static String getSegmentName(String segment) {
        return getParts(segment)[0];
    }

    public static String createSegmentName(String name, String type) {
        if (SPRING_BOOT.equals(name)) {
            return SPRING_BOOT;
        }
        if (LOGBACK.equals(name)) {
            return LOGBACK;
        }
        // Other names gain their type suffix, e.g. (db, yml) gives db@yml.
        return name + "@" + type;
    }

    public static String getSegmentExt(String segment) {
        return getParts(segment)[1];
    }

    private static String[] getParts(String segment) {
        if (SPRING_BOOT.equals(segment)) {
            return new String[]{SPRING_BOOT, JSON};
        }
        if (LOGBACK.equals(segment)) {
            return new String[]{LOGBACK, XML};
        }
        if (!segment.contains("@")) {
            // A non-reserved segment without '@' is rejected with an ArithmeticException.
            throw new ArithmeticException("非内定segment \"" + segment + "\"，必须以 segmentName@json 格式存在");
        }
        // db@yml gives [db, yml]; extra '@' signs give more parts, and name@ gives only [name], so
        // getSegmentExt then fails on index 1.
        return segment.split("@");
    }

    /**
     * Expects a type such as yml or a reserved name, not a full name@type string, which falls
     * through to text/plain.
     */
    public static String getHttpContentType(String segment) {
        if (SPRING_BOOT.equals(segment)) {
            return "application/json";
        }
        if (LOGBACK.equals(segment)) {
            return "text/xml";
        }
        if (JSON.equals(segment)) {
            return "application/json";
        }
        if (XML.equals(segment)) {
            return "text/xml";
        }
        if (YAML.equals(segment)) {
            return "text/yaml";
        }
        if (TEXT.equals(segment)) {
            return "text/plain";
        }
        if (PROP.equals(segment)) {
            return "text/properties";
        }
        return "text/plain";
    }
}
