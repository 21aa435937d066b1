/*
 * Tests a username whitelist plug-in by loading it from target/classes into the stub server and
 * driving it with console lines. Each test checks what the server prints and what the plug-in
 * writes to config.yml and whitelist.yml. The start method builds a fresh server over a fresh
 * temporary folder before each test, so no test sees another's files. The run method clears the
 * captured output first, so each assertion sees only the output of its own lines.
 */
package uk.zendavel.usernamewhitelist;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsernameWhitelistTest {

    private static final String KICKED = " was kicked: \u00a7cYour username is not whitelisted!\n";

    /**
     * JUnit gives each test a new empty folder, which becomes the server folder, so
     * plugins/UsernameWhitelist is created anew by each enable.
     */
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes every println land in the buffer at once, so run can read it straight
        // after the console call.
        server = new Server(dir.toFile(), new PrintStream(out, true, UTF_8));
        // This path is relative to the working directory and must already hold the compiled
        // plug-in and its plugin.yml, or load fails.
        server.load(new File("target/classes"));
    }

    private String run(String... lines) throws Exception {
        // Dropping earlier output, including anything printed while enabling, keeps the returned
        // text down to what these lines printed.
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString(UTF_8);
    }

    private Path file(String name) {
        return dir.resolve("plugins/UsernameWhitelist/" + name);
    }

    private List<String> names() {
        // The stub gives an empty list when the file has no names key, so an empty whitelist.yml
        // compares equal to List.of().
        return YamlConfiguration.loadConfiguration(file("whitelist.yml").toFile()).getStringList("names");
    }

    @Test
    void enableWritesFilesAndRegistersListener() throws Exception {
        assertEquals("kickmessage: '&cYour username is not whitelisted!'\n", Files.readString(file("config.yml")));
        assertEquals("", Files.readString(file("whitelist.yml")));
        assertEquals("Alice" + KICKED, run("login Alice"));
    }

    @Test
    void loginLetsInExactNamesOnly() throws Exception {
        run("usernamewhitelist add Alice");
        // Matching is case-sensitive: with Alice listed, "alice" is still kicked.
        assertEquals("Alice joined\nalice" + KICKED, run("login Alice", "login alice"));
    }

    @Test
    void addSavesNewNamesAndReportsListedOnes() throws Exception {
        run("usernamewhitelist add Alice");
        // The leading slash is stripped by the server. Alice is reported apart as already listed,
        // and only Bob and Carol are added.
        assertEquals("\u00a7cAlice was aready whitelisted\n\u00a7cWhitelisted Bob, Carol\n",
                run("/usernamewhitelist add Alice Bob Carol"));
        assertEquals(List.of("Alice", "Bob", "Carol"), names());
        assertEquals("\u00a7cSyntax: /usernamewhitelist add <names>\n", run("usernamewhitelist add"));
    }

    @Test
    void removeAndDeleteUnlistNames() throws Exception {
        run("usernamewhitelist add Alice Bob Carol");
        assertEquals("\u00a7cDave, Eve were not whitelisted\n\u00a7cUnwhitelisted Alice\n",
                run("usernamewhitelist remove Alice Dave Eve"));
        // DELETE in capitals acts as remove, so the subcommand is matched without regard to case.
        assertEquals("\u00a7cUnwhitelisted Bob\n", run("usernamewhitelist DELETE Bob"));
        assertEquals(List.of("Carol"), names());
    }

    @Test
    void loadRereadsEditedFile() throws Exception {
        run("usernamewhitelist add Alice");
        // Replacing the file on disk means load must drop Alice, who was added in memory before
        // the edit.
        Files.writeString(file("whitelist.yml"), "names:\n- Bob\n");
        assertEquals("\u00a7cLoaded info from file\nAlice" + KICKED + "Bob joined\n",
                run("usernamewhitelist load", "login Alice", "login Bob"));
    }

    @Test
    void reloadconfigTakesEditedKickMessage() throws Exception {
        Files.writeString(file("config.yml"), "kickmessage: '&4Go away'\n");
        assertEquals("\u00a7cReloaded config from file\nAlice was kicked: \u00a74Go away\n",
                run("usernamewhitelist reloadconfig", "login Alice"));
    }

    @Test
    void importMergesServerWhitelistOnce() throws Exception {
        run("usernamewhitelist add Alice");
        // Alice is in both lists but comes out once, so import only adds names not yet listed.
        Files.writeString(dir.resolve("whitelist.json"),
                "[{\"uuid\": \"0\", \"name\": \"Alice\"}, {\"uuid\": \"1\", \"name\": \"Bob\"}]");
        assertEquals("\u00a7cImporting from existing whitelist...\n\u00a7cImport complete.\n",
                run("usernamewhitelist import"));
        assertEquals(List.of("Alice", "Bob"), names());
    }

    @Test
    void commandNeedsPermissionAndSubcommand() throws Exception {
        StringBuilder said = new StringBuilder();
        // The plug-in is called directly because the stub server grants every permission; this
        // sender lacks only usernamewhitelist.manage.
        UsernameWhitelist.getInstance().onCommand(new CommandSender() {
            public boolean hasPermission(String permission) {
                return !permission.equals("usernamewhitelist.manage");
            }

            public void sendMessage(String message) {
                said.append(message);
            }
        }, new Command(), "usernamewhitelist", new String[] {"add", "Eve"});
        assertEquals("\u00a7cNo permission", said.toString());
        // The refused command must not have added Eve.
        assertEquals(List.of(), names());
        // A bare command and an unknown subcommand each print a syntax line, and the two lines
        // differ in whether import is offered.
        assertEquals("\u00a7cSyntax: /usernamewhitelist [add|remove|load|reloadconfig|import]\n"
                + "\u00a7cSyntax: /usernamewhitelist [add|remove|load|reloadconfig]\n",
                run("usernamewhitelist", "usernamewhitelist list"));
    }

    @Test
    void stopSavesForNextStart() throws Exception {
        run("usernamewhitelist add Alice");
        // Deleting the file means the login after the restart can only pass if stopping the server
        // wrote the list back out.
        Files.delete(file("whitelist.yml"));
        server.stop();
        start();
        assertEquals("Alice joined\n", run("login Alice"));
    }
}
