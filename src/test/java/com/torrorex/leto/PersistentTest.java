package com.torrorex.leto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrorex.leto.server.dao.ProjectPersistent;
import com.torrorex.leto.server.dao.RepositoryPersistent;
import com.torrorex.leto.server.domain.Env;
import com.torrorex.leto.server.domain.Project;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PersistentTest {
    @Test
    void projectsAreListedAndReadWithSegments() throws Exception {
        String server = TestFiles.repo("projects",
                "projects/shop.yml", "segments:\n  springboot: ['\\\\conf//shop.yml']\n  db@yml: [db.yml]\n",
                "projects/Other.YML", "segments: {}\n");
        ProjectPersistent projects = new ProjectPersistent(server);
        // Names lose the extension but keep their case, and ".YML" is still seen as a project
        // file.
        assertEquals(Set.of("shop", "Other"), Set.of(projects.projectFindAll()));
        // A repository folder that does not exist gives an empty array, not an error.
        assertEquals(0, new ProjectPersistent("target/no-such-repository").projectFindAll().length);

        Project project = projects.projectFindByName("shop");
        assertEquals("shop", project.getName());
        // '\\conf//shop.yml' normalizes to conf/shop.yml, springboot takes type json and db@yml
        // splits into db and yml.
        assertEquals(List.of("springboot json [conf/shop.yml]", "db yml [db.yml]"), project.getSegments().stream()
                .map(s -> s.getName() + " " + s.getType() + " " + s.getConfigFiles()).toList());
        assertThrows(ResourceFoundException.class, () -> projects.projectFindByName("missing"));
    }

    @Test
    void repositoryFilesAreListedAndRead() throws Exception {
        RepositoryPersistent repository = new RepositoryPersistent(TestFiles.repo("repository",
                "config_files/app.yml", "a: 1\r\nb: 2\n", "config_files/app-dev.yml", "a: 3",
                "config_files/app-test.yml", "a: 4", "config_files/conf/x.yml", "x: 1"));
        // The base file comes first, then the copy for each env in the given order; prod has no
        // copy and is left out.
        assertEquals(List.of("app.yml", "app-dev.yml", "app-test.yml"),
                repository.repositoryEnvFileList("dev,test,prod", "app.yml").stream().map(File::getName).toList());
        // CRLF becomes LF and the trailing newline is dropped.
        assertEquals("a: 1\nb: 2", repository.repositoryFileContent("app.yml"));
        // The File form gives "" for a missing file, while the name form below throws.
        assertEquals("", repository.repositoryFileContent(new File("target/repository/none.yml")));
        assertThrows(ResourceFoundException.class, () -> repository.repositoryFileContent("none.yml"));
        // Folders and files are listed apart, and the file list holds base names only, without
        // app-dev.yml or app-test.yml.
        assertEquals(List.of("conf"), repository.repositoryDirectoryList());
        assertEquals(List.of("app.yml"), List.copyOf(repository.repositoryFileList()));
        // The path parts are joined, so "conf" and "x.yml" name conf/x.yml.
        assertTrue(repository.repositoryFileExists("conf", "x.yml"));
        assertFalse(repository.repositoryFileExists("none.yml"));
    }

    @Test
    void deleteRemovesEachEnvCopyOrWholeFolder() throws Exception {
        RepositoryPersistent repository = new RepositoryPersistent(TestFiles.repo("delete",
                "config_files/app.yml", "a: 1", "config_files/app-dev.yml", "a: 2",
                "config_files/app-test.yml", "a: 3", "config_files/conf/x.yml", "x: 1"));
        // With envs, delete removes each env copy that exists and keeps app.yml.
        assertTrue(repository.delete(List.of(new Env("dev"), new Env("test"), new Env("prod")), "app.yml"));
        assertEquals(Set.of("app.yml", "conf"), Set.of(new File("target/delete/config_files").list()));
        // app-dev.yml is already gone, so nothing is deleted and the answer is false.
        assertFalse(repository.delete(List.of(new Env("dev")), "app.yml"));
        // With no envs, the whole folder named goes.
        assertTrue(repository.delete(List.of(), "conf"));
        assertFalse(repository.repositoryFileExists("conf"));
    }
}
