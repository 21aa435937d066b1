/*
 * Refuses a connecting player before login completes when their exact, case-sensitive name is not
 * in the plugin's list, and shows the configured kick message.
 */
package uk.zendavel.usernamewhitelist;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class JoinListener implements Listener {

    @EventHandler
    public void onPlayerJoin(AsyncPlayerPreLoginEvent e) {
        if (!UsernameWhitelist.getInstance().isWhitelisted(e.getName())) {
            e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST);
            e.setKickMessage(UsernameWhitelist.getInstance().getKickMessage());
        }
    }

}
