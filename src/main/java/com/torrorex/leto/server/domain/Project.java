package com.torrorex.leto.server.domain;

import java.util.List;

/**
 * An app's project file, projects/<name>.yml: its name and the segments it names.
 */
public class Project {
	
	private String name;
	private List<Segment> segments;
	
	public String getName() {return name;}
	public List<Segment> getSegments() {return segments;}
	public void setName(String name) {this.name = name;}
	public void setSegments(List<Segment> segments) {this.segments = segments;}
}
