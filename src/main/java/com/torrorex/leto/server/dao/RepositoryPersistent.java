/*
 * Gives file-level access to configuration files kept in a "config_files" folder under the base
 * path. Every method resolves its path parts against that folder through FileUtils. The operations
 * are listing per-environment files, reading content, listing subfolder and file names, checking
 * existence and deleting.
 */
package com.torrorex.leto.server.dao;

import com.google.common.collect.Lists;
import com.torrorex.leto.server.domain.Env;
import com.torrorex.leto.server.utils.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryPersistent {
	private  final static Logger log = LoggerFactory.getLogger(RepositoryPersistent.class);
	public static final String CONFIG_FILE = "config_files";
	
	/**
	 * 配置文件路径
	 */
	private final String repositoryPath;
	
	public RepositoryPersistent(String basePath) {
		repositoryPath = FileUtils.normalizePath(basePath,CONFIG_FILE);
	}
	
	public List<File> repositoryEnvFileList(String env, Object... paths) {
		return FileUtils.getEnvOfResource(env, repositoryPath, paths);
	}
	
	public String repositoryFileContent(File file) {
		return FileUtils.readContent(file);
	}
	
	public String repositoryFileContent(Object... paths) {
		File file = FileUtils.getResource(repositoryPath,paths);
		return FileUtils.readContent(file);
	}
	
	public List<String> repositoryDirectoryList(Object... paths) {
		File[] files = FileUtils.listDirectory(repositoryPath,paths);
		List<String> list = Lists.newArrayList();
		// A null directory listing becomes an empty list, so this method never returns null.
		if(files == null){
			return list;
		}
		for(File file : files){
			list.add(file.getName());
		}
		return list;
	}
	
	public Collection<String> repositoryFileList(Object... paths) {
		return FileUtils.listFileNoEnv(repositoryPath,paths);
	}
	
	public boolean repositoryFileExists(Object... paths){
		File file = FileUtils.getResourceQuietly(repositoryPath, paths);
		// When the quiet lookup returns null, the file counts as absent.
		return file!=null && file.exists();
	}
	
	public boolean delete(List<Env> envs,String paths){
		boolean flag = false;
		File basicFile = FileUtils.getResourceQuietly(repositoryPath, paths);
		// A directory at the plain path is removed as a whole, and that result is returned at
		// once. Otherwise each environment's own copy of the path is deleted separately.
		if(basicFile != null && basicFile.isDirectory()) {
			return FileUtils.delete(basicFile);
		} else{
			for(Env env : envs){
				File file = FileUtils.getEnvResource(env.getName(),repositoryPath,paths);
				if(file != null && file.exists()){
					// The delete call sits left of ||, so it runs for every environment even after
					// an earlier success. The flag ends true if any deletion succeeded, and false
					// when envs is empty or no copy exists.
					flag = FileUtils.delete(file)||flag;
				}
			}
			return flag;
		}
	}
}
