// A plain stand-in for a Bukkit server: it loads plug-ins, runs console lines and logins from
// standard input, and has no world, network or players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {

    // The server and data folder of the plug-in being created, for JavaPlugin.
    public static Server loading;
    public static File loadingFolder;

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        for (String jar : args) {
            server.load(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.console(line);
        }
        server.stop();
    }

    /**
     * Loads a plug-in jar, or a folder of the same files, as its plugin.yml says, and enables it.
     */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        loading = this;
        loadingFolder = new File(folder, "plugins/" + description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString(), plugin);
            }
        }
        plugins.add(plugin);
        // Only onEnable is called; Bukkit also calls the plug-in's onLoad before enabling it,
        // which this stub never does.
        plugin.onEnable();
    }

    /**
     * Runs one console line: a plug-in's command, or "login <name>" for a player connecting.
     */
    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        String label = words[0].replaceFirst("^/", "");
        if (label.equals("login") && words.length == 2) {
            // The event is fired on the calling thread, while Bukkit fires
            // AsyncPlayerPreLoginEvent from a separate login thread.
            AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(words[1]);
            pluginManager.callEvent(event);
            out.println(event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED
                    ? words[1] + " joined" : words[1] + " was kicked: " + event.getKickMessage());
        } else if (commands.containsKey(label)) {
            // The boolean from onCommand is ignored and unknown labels print nothing, whereas
            // Bukkit sends the usage text on false and reports unknown commands.
            commands.get(label).onCommand(this, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * The server's own whitelist, from whitelist.json.
     */
    public Set<OfflinePlayer> getWhitelistedPlayers() {
        Set<OfflinePlayer> players = new HashSet<>();
        File file = new File(folder, "whitelist.json");
        if (file.exists()) {
            try {
                List<Map<String, Object>> entries = new Yaml().load(Files.readString(file.toPath()));
                entries.forEach(entry -> players.add(() -> (String) entry.get("name")));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return players;
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }
}
