/*
 * Keeps a whitelist of player names in memory, backed by whitelist.yml, and lets a sender with
 * permission change it by command. onEnable publishes the static instance that the join listener
 * reads, then loads the kick message and the name file. onDisable writes the list back. Each
 * successful add or remove rewrites the whole file, while the load subcommand discards memory and
 * rereads the file. Matching is exact string equality, so names that differ only by case are
 * different entries.
 */
package uk.zendavel.usernamewhitelist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class UsernameWhitelist extends JavaPlugin {

    /**
     * Set only in onEnable, so getInstance returns null until the plugin is enabled.
     */
    private static UsernameWhitelist instance;

    public static UsernameWhitelist getInstance() {
        return instance;
    }

    /**
     * load replaces this list outright; setWhitelisted and import never add a name that is already
     * present.
     */
    private List<String> names = new ArrayList<>();
    private final File whitelistFile = new File(getDataFolder(), "whitelist.yml");

    private String kickMessage;

    @Override
    public void onEnable() {
        // Assigned before the listener is registered and the data loaded, so code reached from
        // here already sees a non-null instance.
        instance = this;

        getServer().getPluginManager().registerEvents(new JoinListener(), this);
        // Copies the bundled config.yml into the data folder only when none exists, before
        // loadConfig reads it.
        saveDefaultConfig();
        loadConfig();
        try {
            load();
        } catch (IOException ex) {
            // A load failure is only logged, and the plugin stays enabled with an empty list.
            Logger.getLogger(UsernameWhitelist.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onDisable() {
        try {
            save();
        } catch (IOException ex) {
            Logger.getLogger(UsernameWhitelist.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void loadConfig() {
        reloadConfig();

        kickMessage = getConfig().getString("kickmessage", "&cYour username is not whitelisted!");
        // Turns ampersand codes into chat colour codes, so the default '&cYour username...'
        // becomes red text.
        kickMessage = ChatColor.translateAlternateColorCodes('&', kickMessage);
    }

    public void load() throws IOException {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        // A missing file is created empty and the list reset, so a first run starts with nobody
        // whitelisted and every join is kicked.
        if (!whitelistFile.exists()) {
            whitelistFile.createNewFile();
            names = new ArrayList<>();
        } else {
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(whitelistFile);
            // getStringList gives an empty list when the names key is absent, so a file without it
            // also clears the whitelist.
            names = cfg.getStringList("names");
        }
    }

    /**
     * Builds a new document holding only the names key and overwrites the file, so any other keys
     * in it are dropped.
     */
    public void save() throws IOException {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("names", names);
        cfg.save(whitelistFile);
    }

    /**
     * Returns true only when the list actually changed, and saves only then; for example, adding
     * Steve twice gives true and then false, with one write.
     */
    public boolean setWhitelisted(String name, boolean whitelisted) throws IOException {
        if (whitelisted) {
            if (!names.contains(name)) {
                names.add(name);
                save();
                return true;
            }
        } else {
            if (names.contains(name)) {
                names.remove(name);
                save();
                return true;
            }
        }
        return false;
    }

    /**
     * List.contains compares with equals, so Steve and steve do not match.
     */
    public synchronized boolean isWhitelisted(String name) {
        return names.contains(name);
    }

    @Override
    public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Without the permission every subcommand is refused; the method still returns true, so
        // Bukkit prints no usage text.
        if (sender.hasPermission("usernamewhitelist.manage")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Syntax: /usernamewhitelist [add|remove|load|reloadconfig|import]");
            } else {
                // Only the subcommand word is lower-cased; the names after it keep their case.
                switch (args[0].toLowerCase()) {
                    case "add":
                        if (args.length < 2) {
                            sender.sendMessage(ChatColor.RED + "Syntax: /usernamewhitelist add <names>");
                        } else {
                            // was collects names that needed no change and set collects those that
                            // changed, each followed by a comma and a space.
                            String was = "", set = "";
                            // Each name is handled and saved on its own, so a save error for one
                            // name does not stop the rest.
                            for (String s : Arrays.copyOfRange(args, 1, args.length)) {
                                try {
                                    if (setWhitelisted(s, true)) {
                                        set += s + ", ";
                                    } else {
                                        was += s + ", ";
                                    }
                                } catch (IOException ex) {
                                    // The name is added before saving, so on a save error it stays
                                    // whitelisted in memory, unsaved.
                                    ex.printStackTrace();
                                    sender.sendMessage(ChatColor.RED + "Could not save " + s);
                                }
                            }
                            if (!was.equals("")) {
                                // Drops the trailing comma and space; a comma that remains means
                                // two or more names, so 'Alex, Steve, ' becomes 'Alex, Steve' and
                                // takes 'were'.
                                was = was.substring(0, was.length() - 2);
                                boolean mul = was.contains(",");

                                sender.sendMessage(ChatColor.RED + was + " " + (mul ? "were" : "was") + " aready whitelisted");
                            }
                            if (!set.equals("")) {
                                set = set.substring(0, set.length() - 2);
                                sender.sendMessage(ChatColor.RED + "Whitelisted " + set);
                            }
                        }
                        break;
                    case "remove":
                    // delete goes to the same handling as remove.
                    case "delete":
                        if (args.length < 2) {
                            sender.sendMessage(ChatColor.RED + "Syntax: /usernamewhitelist remove <names>");
                        } else {
                            String was = "", set = "";
                            for (String s : Arrays.copyOfRange(args, 1, args.length)) {
                                try {
                                    if (setWhitelisted(s, false)) {
                                        set += s + ", ";
                                    } else {
                                        was += s + ", ";
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(UsernameWhitelist.class.getName()).log(Level.SEVERE, null, ex);
                                    sender.sendMessage(ChatColor.RED + "Could not save " + s);
                                }
                            }
                            if (!was.equals("")) {
                                was = was.substring(0, was.length() - 2);
                                boolean mul = was.contains(",");

                                sender.sendMessage(ChatColor.RED + was + " " + (mul ? "were" : "was") + " not whitelisted");
                            }
                            if (!set.equals("")) {
                                set = set.substring(0, set.length() - 2);
                                sender.sendMessage(ChatColor.RED + "Unwhitelisted " + set);
                            }
                        }
                        break;
                    case "load":
                        try {
                            // Replaces the in-memory list with the file's contents; on failure the
                            // sender gets no reply, only a log entry.
                            load();
                            sender.sendMessage(ChatColor.RED + "Loaded info from file");
                        } catch (IOException ex) {
                            Logger.getLogger(UsernameWhitelist.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        break;
                    case "reloadconfig":
                        loadConfig();
                        sender.sendMessage(ChatColor.RED + "Reloaded config from file");
                        break;
                    case "import":
                        sender.sendMessage(ChatColor.RED + "Importing from existing whitelist...");
                        // Merges the names on the server's own whitelist into the list, skips
                        // those already present, then saves once for the whole batch.
                        for (OfflinePlayer p : getServer().getWhitelistedPlayers()) {
                            if (!names.contains(p.getName())) {
                                names.add(p.getName());
                            }
                        }
                        try {
                            save();
                            sender.sendMessage(ChatColor.RED + "Import complete.");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        sender.sendMessage(ChatColor.RED + "Syntax: /usernamewhitelist [add|remove|load|reloadconfig]");
                        break;
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + "No permission");
        }
        return true;
    }

    /**
     * Returns the colour-translated message from the last loadConfig call, or null before the
     * first call.
     */
    public String getKickMessage() {
        return kickMessage;
    }
}
