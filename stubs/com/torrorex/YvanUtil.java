/*
 * Stand-in for the maker's com.torrorex.YvanUtil, which can't be had: only the members that Leto
 * calls, written from their callers and done with Jackson and commons-io.
 */
package com.torrorex;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class YvanUtil {
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final ObjectMapper objectYamlMapper = new ObjectMapper(new YAMLFactory());

    /**
     * Reads a JSON object into a map that keeps the key order of the text.
     */
    @SneakyThrows
    public static Map<String, Object> jsonToMap(String json) {
        return objectMapper.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
        });
    }

    @SneakyThrows
    public static JsonNode readYamlTree(InputStream stream) {
        return objectYamlMapper.readTree(stream);
    }

    /**
     * Deep merge into base: the update's values win, and where both hold an object at a key, the
     * two objects merge key by key. Lists and plain values are replaced whole.
     */
    public static void merge(JsonNode base, JsonNode update) {
        if (!(base instanceof ObjectNode) || update == null) {
            return;
        }
        ObjectNode target = (ObjectNode) base;
        for (Map.Entry<String, JsonNode> entry : update.properties()) {
            JsonNode old = target.get(entry.getKey());
            if (old != null && old.isObject() && entry.getValue().isObject()) {
                merge(old, entry.getValue());
            } else {
                target.set(entry.getKey(), entry.getValue());
            }
        }
    }

    @SneakyThrows
    public static String toJsonPretty(Object object) {
        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
    }

    /**
     * Writes the content as UTF-8, creating missing parent folders.
     */
    @SneakyThrows
    public static void saveToFile(String path, String content) {
        org.apache.commons.io.FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
    }
}
