/*
 * Produces a Spring Boot style flat property set as pretty JSON. process gathers the
 * per-environment files for each segment path and merges them into one YAML tree. It flattens the
 * tree into dotted keys, with [i] indexes for list items. Each ${key} inside a string value is
 * then replaced by that flattened key's value before the map is written out.
 */
package com.torrorex.leto.server.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrorex.Conv;
import com.torrorex.YvanUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpringBootParser implements IParser {
	
	private final static Logger log = LoggerFactory.getLogger(SpringBootParser.class);
	
	/**
	 * The lazy .*? stops each match at the first closing brace, so "${a}-${b}" gives two matches,
	 * not one.
	 */
	private static final Pattern EXPRESS_PATTERN = Pattern.compile("(\\$\\{.*?\\})");
	
	@Override
	@SneakyThrows
	public String process(ParserContext context) {
		List<File> resourceList = Lists.newArrayList();
		for(String sub:context.getSegment().getConfigFiles()){
			resourceList.addAll(context.getRepositoryPersistent().repositoryEnvFileList(context.getEnv(),sub));
		}
		// getCanonicalPath can throw IOException; SneakyThrows lets it leave process without a
		// throws clause.
		if(log.isInfoEnabled()){
			for(File f:resourceList){
				log.info("springboot load {}",f.getCanonicalPath());
			}
		}
		JsonNode jsonNode = IParser.mergeResourceContentToJsonNode(resourceList);
		Map<String, Object> properties = Maps.newLinkedHashMap();
		// An empty prefix keeps top-level names free of a leading dot. A null tree from an empty
		// file list leaves the map empty.
		flatMap(properties, "", jsonNode);
		replaceVariable(properties);
		return YvanUtil.toJsonPretty(properties);
	}
	
	private void replaceVariable(Map<String,Object> properties){
		// Replacement is one pass in key order and writes back into the same map. A value
		// referring to an earlier key therefore sees that key's already replaced text. A value
		// referring to a later key gets raw text that may still hold ${...}.
		for(Map.Entry<String, Object> entry:properties.entrySet()){
			// Only string values are scanned; numbers and booleans stay as they are.
			if(!(entry.getValue() instanceof String)){
				continue;
			}
			boolean hasChanged = false;
			String value = Conv.NS(entry.getValue());
			if(Strings.isNullOrEmpty(value)) continue;
			Matcher matcher = EXPRESS_PATTERN.matcher(value);
			StringBuilder sb = new StringBuilder();
			int start = 0;
			while(matcher.find()){
				hasChanged =true;
				sb.append(value.substring(start,matcher.start(1)));
				// Cutting the first two characters and the last one strips "${" and "}", so
				// "${server.port}" gives the key "server.port".
				String dictKey = matcher.group(1).substring(2,matcher.group(1).length()-1);
				Object dictValue = properties.get(dictKey);
				if(dictValue == null){
					// A reference to a key absent from the flattened map fails the whole request.
					throw new RuntimeException("not found configration:["+dictKey+"]");
				}
				sb.append(dictValue);
				start = matcher.end(1);
			}
			if(start<value.length()){
				sb.append(value.substring(start));
			}
			value = sb.toString();
			// A value with no ${...} is left untouched; otherwise the rebuilt text replaces the
			// entry.
			if(hasChanged) {
				entry.setValue(value);
			}
		}
	}
	
	/**
	 * Runs the same substitution on one sample line and prints "/home/www". Unlike
	 * replaceVariable, a missing key is appended as the text "null".
	 */
	public static void main(String[] args) {
		String line = "${ui_template.value}";
		Map<String,String> properties = Maps.newLinkedHashMap();
		properties.put("ui_template.value","/home/www");
		properties.put("v1","v");
		
		Matcher matcher = EXPRESS_PATTERN.matcher(line);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while(matcher.find()){
			
			sb.append(line.substring(start,matcher.start(1)));
			String dictKey = matcher.group(1).substring(2,matcher.group(1).length()-1);
			sb.append(properties.get(dictKey));
			start = matcher.end(1);
		}
		if(start<line.length()){
			sb.append(line.substring(start));
		}
		System.out.println(sb.toString());
	}
	
	/**
	 * 将树状JsonNode展开成扁平的多级属性map
	 */
	private void flatMap(Map<String, Object> map, String prefixField, JsonNode parent) {
		if (parent == null) {
			return;
		}
		// A dot is added only to a non-empty prefix, so server → port gives "server.port" while a
		// top-level field keeps its bare name.
		prefixField = Strings.isNullOrEmpty(prefixField) ? prefixField : prefixField + ".";
		Iterator<String> fieldNames = parent.fieldNames();
		while (fieldNames.hasNext()) {
			String fieldName = fieldNames.next();
			JsonNode jn = parent.get(fieldName);
			if (jn.isObject()) {
				flatMap(map, prefixField + fieldName, jn);
			} else if (jn.isArray()) {
				ArrayNode arrayNode = (ArrayNode) jn;
				int index = 0;
				for (JsonNode node : arrayNode) {
					if (node.isObject()) {
						// Indexes start at zero. Object items recurse with a prefix such as
						// "servers[0]", giving "servers[0].host", and scalar items become keys
						// like "servers[1]". An array nested directly in an array reaches
						// getJsonNodeValue and throws there.
						flatMap(map, prefixField + fieldName + "[" + index + "]", node);
					} else {
						map.put(prefixField + fieldName + "[" + index + "]", getJsonNodeValue(node));
					}
					index++;
				}
			} else {
				map.put(prefixField + fieldName, getJsonNodeValue(jn));
			}
		}
	}
	
	private Object getJsonNodeValue(JsonNode jn) {
		// JSON null becomes an empty string. Any kind not listed below, such as a big integer or a
		// decimal held as BigDecimal, throws.
		Object objValue = "";
		if (jn.isNull()) {
			// 为空则都用空字符串
		} else if (jn.isBoolean()) {
			objValue = jn.asBoolean();
		} else if (jn.isDouble() || jn.isFloat()) {
			objValue = jn.asDouble();
		} else if (jn.isInt() || jn.isShort()) {
			objValue = jn.asInt();
		} else if (jn.isLong()) {
			objValue = jn.asLong();
		} else if (jn.isTextual()) {
			objValue = jn.asText();
		} else {
			throw new RuntimeException("unkown nodetype:" + jn);
		}
		return objValue;
	}
	
}
