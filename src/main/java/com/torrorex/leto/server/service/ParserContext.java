/*
 * Bundles the environment, project, segment and repository one parser request needs. It is built
 * empty and filled by setters, or given all four values at once.
 */
package com.torrorex.leto.server.service;

import com.torrorex.leto.server.dao.RepositoryPersistent;
import com.torrorex.leto.server.domain.Project;
import com.torrorex.leto.server.domain.Segment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Setter
public class ParserContext{
	@Getter
	private String env;
	@Getter
	private Project project;
	@Getter
	private Segment segment;
	@Getter
	private RepositoryPersistent repositoryPersistent;
	
}
