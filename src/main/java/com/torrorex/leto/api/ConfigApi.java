/*
 * Serves a project's merged configuration text for one environment. The server address becomes a
 * base folder that backs both a project store and a file repository. A segment request picks a
 * parser by segment name and finds that segment in the project's description. It then passes the
 * project, segment, environment and repository to the parser in one context.
 */
package com.torrorex.leto.api;

import com.torrorex.leto.server.dao.ProjectPersistent;
import com.torrorex.leto.server.dao.RepositoryPersistent;
import com.torrorex.leto.server.domain.Project;
import com.torrorex.leto.server.domain.Segment;
import com.torrorex.leto.server.service.IParser;
import com.torrorex.leto.server.service.LogbackParser;
import com.torrorex.leto.server.service.ParserContext;
import com.torrorex.leto.server.service.SpringBootParser;

/**
 * 配置统一访问api
 */
public class ConfigApi{
	
	private final String letoServer;
	private final RepositoryPersistent repositoryPersistent;
	private final ProjectPersistent projectPersistent;
	
	public ConfigApi(String letoServer) {
		this.letoServer = letoServer;
		// A "file:" address names the folder after the scheme; a plain path stays as it is.
		String basePath = letoServer.startsWith("file:") ? letoServer.substring("file:".length()) : letoServer;
		repositoryPersistent = new RepositoryPersistent(basePath);
		projectPersistent = new ProjectPersistent(basePath);
	}
	
	/**
	 * 获取指定项目的指定配置项的内容
	 * @param env 环境信息
	 * @param appId 应用的id
	 * @param segmentName 配置项目 key
	 * @return 配置内容
	 */
	public String getSegmentContent(String env,String appId,String segmentName){
		IParser parser;
		// Only the names "logback" and "springboot" have parsers. Any other name returns an empty
		// string before the project file is read.
		if("logback".equals(segmentName)){
			parser = new LogbackParser();
		} else if("springboot".equals(segmentName)){
			parser = new SpringBootParser();
		} else{
			return "";
		}
		Project project = projectPersistent.projectFindByName(appId);
		// Segments are scanned in list order, and the first one whose name matches is processed.
		// If none matches, the result is an empty string.
		for(Segment segment : project.getSegments()){
			if(segmentName.equals(segment.getName())){
				ParserContext parserContext = new ParserContext();
				parserContext.setRepositoryPersistent(repositoryPersistent);
				parserContext.setEnv(env);
				parserContext.setProject(project);
				parserContext.setSegment(segment);
				return parser.process(parserContext);
			}
		}
		return "";
	}
}
