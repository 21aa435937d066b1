// A stand-in for the Bukkit API: the command a plug-in is asked to run.
package org.bukkit.command;

public class Command {
}
