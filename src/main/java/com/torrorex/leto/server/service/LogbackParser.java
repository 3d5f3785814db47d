/*
 * Builds one logback XML configuration from several per-environment files. process collects the
 * files for each segment path in the request's environment. The merge sorts every file's top-level
 * elements by tag into properties, appenders, loggers, one root and other elements. Properties,
 * appenders and loggers are keyed by their name attribute, so a later file replaces an earlier
 * entry of the same name but keeps its first position. The result is written as indented UTF-8
 * XML.
 */
package com.torrorex.leto.server.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrorex.platform.JsonWapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * logback解析
 */
public class LogbackParser implements IParser{
	
	private static final String PROCESS_ID_KEY = "PROCESS_ID";
	private static final String APP_NAME_KEY = "APP_NAME";
	private static final String PROPERTY_KEY = "property";
	private static final String OTHER_KEY = "other";
	private static final String APPENDER_KEY = "appender";
	private static final String LOGGER_KEY = "logger";
	private static final String ROOT_KEY = "root";
	
	
	@Override
	public String process(ParserContext context) {
		List<File> resourceList = Lists.newArrayList();
		for(String sub:context.getSegment().getConfigFiles()){
			resourceList.addAll(context.getRepositoryPersistent().repositoryEnvFileList(context.getEnv(),sub));
		}
		try {
			// Debug is always off here, so the root element gets no debug attribute. The project
			// name becomes the APP_NAME property.
			return mergeLogbackConfigurationString(resourceList,false,context.getProject().getName());
		}
		catch(Exception e){
			// Any failure while merging, such as an unreadable file or malformed XML, comes back
			// as JSON text with success false and the exception message instead of XML.
			return new JsonWapper().set("success",false).set("msg",e.getMessage()).toString(false);
		}
	}
	
	/**
	 * 合并logback配置文件
	 * @param resourceList 文件列表
	 * @param isDebug 是否debug
	 * @param appName 应用id
	 * @return xml配置内容
	 */
	@SneakyThrows
	public String mergeLogbackConfigurationString(List<File> resourceList,boolean isDebug,String appName) {
		DOMDocument document = new DOMDocument();
		//构建根节点
		Element configuration = new DOMElement("configuration");
		if(isDebug){
			configuration.addAttribute("debug","true");
		}
		document.setRootElement(configuration);
		
		//添加节点
		Map<String,Node> nodeProperty = Maps.newLinkedHashMap();
		Map<String,Node> nodeAppender = Maps.newLinkedHashMap();
		Map<String,Node> nodeLogger = Maps.newLinkedHashMap();
		Node nodeRoot = null;
		List<Node> nodeOther = Lists.newArrayList();
		
		// These built-in entries enter the map before any file is read. A file property with the
		// same name therefore overwrites their value but not their first place.
		Map<String,String> builtInProperties = setupLogbackProperties(appName);
		DOMElement dom;
		for(Map.Entry<String,String> entry : builtInProperties.entrySet()){
			dom = new DOMElement(PROPERTY_KEY);
			dom.setAttribute("name",entry.getKey());
			dom.setAttribute("value",entry.getValue());
			nodeProperty.put(entry.getKey(),dom);
		}
		for(File res:resourceList){
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			// With external DTD loading also off, a DOCTYPE reference in a file is not fetched
			// while reading.
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			try(InputStream stream = new FileInputStream(res)){
				Document fileDocument = saxReader.read(stream);
				List<Element> elements = fileDocument.getRootElement().elements();
				for(Element e:elements){
					if(e.getName().equalsIgnoreCase(PROPERTY_KEY)){
						// detach takes the element out of its source document so it can be added
						// under the new root. Elements without a name attribute share the null
						// key, so only the last of them survives.
						nodeProperty.put(e.attributeValue("name"),e.detach());
					} else if(e.getName().equalsIgnoreCase(APPENDER_KEY)){
						nodeAppender.put(e.attributeValue("name"),e.detach());
					} else if(e.getName().equalsIgnoreCase(LOGGER_KEY)){
						nodeLogger.put(e.attributeValue("name"),e.detach());
					} else if(e.getName().equalsIgnoreCase(ROOT_KEY)){
						// Only one root is kept: a later file's root replaces any earlier one.
						nodeRoot = e.detach();
					} else{
						// Unrecognized elements are all kept, in file order and then document
						// order, with no deduplication.
						nodeOther.add(e.detach());
					}
				}
			}
		}
		
		// Output is grouped by kind in this fixed order, whatever the order in the source files:
		// properties, other elements, appenders, loggers, then root.
		addNodeToDocument(nodeProperty.values(),configuration);
		addNodeToDocument(nodeOther,configuration);
		addNodeToDocument(nodeAppender.values(),configuration);
		addNodeToDocument(nodeLogger.values(),configuration);
		if(nodeRoot != null){
			configuration.add(nodeRoot);
		}
		
		// 生成xml
		OutputFormat xmlFormat = new OutputFormat();
		//设置文件编码
		xmlFormat.setEncoding("UTF-8");
		// 换行
		xmlFormat.setNewlines(true);
		// 生成缩进
		xmlFormat.setIndent(true);
		// 使用4个空格进行缩进
		xmlFormat.setIndent("    ");
		try(StringWriter stringWriter = new StringWriter()){
			XMLWriter xmlWriter = new XMLWriter(stringWriter,xmlFormat);
			try{
				xmlWriter.write(document);
				return stringWriter.toString();
			} finally{
				xmlWriter.close();
			}
		}
	}

	
	private void addNodeToDocument(Collection<Node> nodes,Element configuration) {
		// A null or empty collection adds nothing; otherwise nodes are appended in the
		// collection's iteration order.
		if(nodes==null || nodes.size()<=0) return;
		for(Node node:nodes){
			configuration.add(node);
		}
	}
	
	/**
	 * 将自定义属性加入进来，后加入的覆盖原属性
	 * @return 替换属性map集合
	 */
	private Map<String,String> setupLogbackProperties(String appName) {
		Map<String,String> properties = Maps.newLinkedHashMap();
		// PROCESS_ID holds the runtime name of the JVM that performs this merge, not of the
		// application the configuration is built for.
		properties.put(PROCESS_ID_KEY, ManagementFactory.getRuntimeMXBean().getName());
		properties.put(APP_NAME_KEY, appName);
		return properties;
	}
}
