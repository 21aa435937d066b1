// A stand-in for the Bukkit API: a player connecting, before the login is let through.
package org.bukkit.event.player;

public class AsyncPlayerPreLoginEvent {

    public enum Result {
        ALLOWED, KICK_WHITELIST
    }

    private final String name;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Result getLoginResult() {
        return result;
    }

    public void setLoginResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String kickMessage) {
        this.kickMessage = kickMessage;
    }
}
