package com.torrorex.leto.server.domain;

/**
 * An environment such as "dev"; its name is the profile of a config file, as in app-dev.yml.
 */
public class Env {
	
	private String name;
	
	public Env(String name) {
		this.name = name;
	}
	
	public String getName() {return name;}
}
