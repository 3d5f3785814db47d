/*
 * Reads project descriptions kept as YAML files in a "projects" folder under the base path.
 * Listing returns every file name in that folder, with a trailing ".yml" removed. Loading reads
 * <name>.yml and turns each key under "segments" into a Segment. SegmentHelper supplies that
 * Segment's name and extension, and each of its listed paths is normalized.
 */
package com.torrorex.leto.server.dao;

import com.google.common.collect.Lists;
import com.torrorex.leto.SegmentHelper;
import com.torrorex.leto.server.domain.Project;
import com.torrorex.leto.server.domain.Segment;
import com.torrorex.leto.server.utils.FileUtils;
import com.torrorex.platform.JsonWapper;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectPersistent {
	
	private  final static Logger log = LoggerFactory.getLogger(ProjectPersistent.class);
	public static final String PROJECT_DIRECTORY = "projects";
	
	/**
	 * 项目文件目录地址
	 */
	private final String projectPath;
	
	public ProjectPersistent(String basePath) {
		projectPath = FileUtils.normalizePath(basePath,PROJECT_DIRECTORY);
	}
	
	/**
	 * 查询配置根目录下所有项目
	 */
	public String[] projectFindAll(){
		File[] files = FileUtils.listFile(projectPath);
		// When the folder listing comes back null, an empty array is returned instead of null.
		if(files == null){
			return new String[0];
		}
		String[] names = new String[files.length];
		int index = 0;
		for(File file : files){
			String name = file.getName();
			// The suffix check ignores case, so "app.YML" becomes "app"; the four characters cut
			// are that suffix. Names with any other suffix are kept whole.
			if(name.toLowerCase().endsWith(".yml")){
				name = name.substring(0,name.length()-4);
			}
			names[index] = name;
			index++;
		}
		return names;
	}
	
	/**
	 * 获取指定项目的配置文件描述
	 */
	public Project projectFindByName(String projectName){
		JsonWapper json = FileUtils.readYaml(projectPath,projectName+".yml");
		Project project = loadProject(json);
		// The name is always set from the argument, never read from the YAML.
		project.setName(projectName);
		return project;
	}
	
	private Project loadProject(JsonWapper json){
		Project project = new Project();
		project.setSegments(Lists.newArrayList());
		for(String segmentFullName:json.asDic("segments").keys()){
			// Each segment key's value is read as a string array of paths, and every path is
			// normalized before the Segment stores it.
			String[] segmentPaths = json.asObject(String[].class,"segments",segmentFullName);
			List<String> normalizedSegmentPaths = Lists.newArrayList();
			for(String p : segmentPaths){
				normalizedSegmentPaths.add(FileUtils.normalizePath(p));
			}
			project.getSegments().add(new Segment(SegmentHelper.getSegmentName(segmentFullName),SegmentHelper.getSegmentExt(segmentFullName),normalizedSegmentPaths));
		}
		return project;
	}
}
