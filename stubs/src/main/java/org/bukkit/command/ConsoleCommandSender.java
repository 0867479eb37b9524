// Stand-in for Paper's server API: the console; prints what it is sent and keeps it for tests.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    public final List<String> shown = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        shown.add(message.replaceAll("§.", ""));
        System.out.println(shown.get(shown.size() - 1));
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
