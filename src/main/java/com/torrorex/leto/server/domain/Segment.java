/*
 * Holds one configuration segment of a project: its name, its type, and the list of config file
 * paths that make it up. It also carries an exists flag that starts false. The paths serialize
 * under the JSON name "config_files".
 */
package com.torrorex.leto.server.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Segment {
	
	private String name;
	private String type;
	private Boolean exists = false;
	@JsonProperty("config_files")
	private List<String> configFiles;
	
	public Segment(String name,String type,List<String> configFiles) {
		this.name = name;
		this.type = type;
		this.configFiles = configFiles;
	}
	
	public String getName() {return name;}
	public String getType() {return type;}
	public Boolean getExists() {return exists;}
	public List<String> getConfigFiles() {return configFiles;}
	public void setName(String name) {this.name = name;}
	public void setType(String type) {this.type = type;}
	public void setExists(Boolean exists) {this.exists = exists;}
	public void setConfigFiles(List<String> configFiles) {this.configFiles = configFiles;}
	public Segment() {}
}
