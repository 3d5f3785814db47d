/*
 * Declares the contract that turns a ParserContext into configuration text. It also supplies a
 * shared helper that reads each file as a YAML tree and merges the trees in list order.
 */
package com.torrorex.leto.server.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrorex.YvanUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 解析接口
 */
public interface IParser{
	/**
	 *根据上下文对象返回对应的配置流
	 * @param context 上下文参数
	 * @return 配置流
	 */
	String process(ParserContext context);

	/**
	 * 将多个资源文件内容合并成一个{@link JsonNode}对象
	 * @param resourceList 文件对象列表
	 * @return 配置json对象
	 */
	@SneakyThrows
	static JsonNode mergeResourceContentToJsonNode(List<File> resourceList) {
		JsonNode jsonNode = null;
		for(File resource : resourceList){
			try(InputStream stream = new FileInputStream(resource)){
				// The first file's tree becomes the result and later trees are merged into it, so
				// an empty list returns null.
				if(jsonNode == null){
					jsonNode = YvanUtil.readYamlTree(stream);
				} else{
					YvanUtil.merge(jsonNode, YvanUtil.readYamlTree(stream));
				}
			}
		}
		return jsonNode;
	}
}
