/*
 * Stand-in for the maker's com.torrorex.platform.JsonWapper, which can't be had: a wrapper of a
 * Jackson tree with only the members that Leto calls, written from their callers.
 */
package com.torrorex.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.torrorex.YvanUtil;

import java.util.List;

import lombok.SneakyThrows;

public class JsonWapper {
    private final JsonNode node;

    public JsonWapper() {
        this(YvanUtil.objectMapper.createObjectNode());
    }

    public JsonWapper(JsonNode node) {
        this.node = node;
    }

    public JsonWapper set(String key, Object value) {
        ((ObjectNode) node).set(key, YvanUtil.objectMapper.valueToTree(value));
        return this;
    }

    /**
     * The object at the path, e.g. asDic("segments"); a missing path gives one with no keys.
     */
    public JsonWapper asDic(String... path) {
        return new JsonWapper(at(path));
    }

    public List<String> keys() {
        return Lists.newArrayList(node.fieldNames());
    }

    /**
     * Converts the node at the path, e.g. asObject(String[].class, "segments", "springboot").
     */
    @SneakyThrows
    public <T> T asObject(Class<T> clazz, String... path) {
        return YvanUtil.objectMapper.treeToValue(at(path), clazz);
    }

    @SneakyThrows
    public String toString(boolean pretty) {
        return pretty ? YvanUtil.toJsonPretty(node) : YvanUtil.objectMapper.writeValueAsString(node);
    }

    private JsonNode at(String... path) {
        JsonNode current = node;
        for (String key : path) {
            current = current.path(key);
        }
        return current;
    }
}
