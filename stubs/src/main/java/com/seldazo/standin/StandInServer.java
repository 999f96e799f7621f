// Stand-in for a Paper server with Vault: loads one plugin and runs its command, events, scheduler and an in-memory economy from typed console lines.
package com.seldazo.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final Map<String, StandInPlayer> known = new HashMap<>();
    private final List<StandInPlayer> online = new ArrayList<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public boolean hasPermission(String name) { return true; }
    };
    private JavaPlugin plugin;
    private String pluginName;
    private boolean enabled;

    private record Registered(Listener listener, Method method, EventHandler handler) {}

    /** A chest menu; it is also the view of whoever has it open. */
    static final class Menu implements Inventory, InventoryView {
        final ItemStack[] items;
        private final String title;

        Menu(int size, String title) { items = new ItemStack[size]; this.title = title; }

        public void setItem(int index, ItemStack item) { items[index] = item; }

        public ItemStack getItem(int index) { return index >= 0 && index < items.length ? items[index] : null; }

        public String getTitle() { return title; }
    }

    /** The server's folder holds plugins/NAME/, the plugin's data folder; every line of output goes to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Usage: java -jar SERVER.jar PLUGIN.jar, then one console line a step; stop or the end of input ends it. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.load(new File(args[0]), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.run(line)) return;
        }
        server.run("stop");
    }

    /** Loads the plugin from a jar or a classes folder and enables it; with vault, an in-memory economy is registered first. */
    public void load(File path, boolean vault) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{path.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        pluginName = (String) description.get("name");
        Map<String, ?> declared = (Map<String, ?>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand()));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, spec) -> permissionDefaults.put(name, String.valueOf(spec == null ? "op" : spec.getOrDefault("default", "op"))));
        if (vault) services.put(Economy.class, new StandInEconomy());
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { print("[" + pluginName + "] " + record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        plugin.init(this, new File(folder, "plugins/" + pluginName), logger);
        print("[server] Enabling " + pluginName);
        enabled = true;
        plugin.onEnable();
        runTasks();
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {}
                case "stop" -> {
                    disablePlugin(plugin);
                    return false;
                }
                case "join" -> join(words[1], words.length > 2 ? Double.valueOf(words[2]) : null);
                case "quit" -> quit(online(words[1]));
                case "op" -> online(words[1]).op = true;
                case "tab" -> {
                    StandInPlayer player = online(words[1]);
                    String[] args = line.substring(line.indexOf('/') + 1).split(" ", -1);
                    PluginCommand command = command(args[0]);
                    // With no space after the command there is no argument to complete, as on a real server.
                    List<String> completions = command == null || command.getTabCompleter() == null || args.length < 2 ? List.of()
                            : command.getTabCompleter().onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                    player.sendMessage("tab: " + String.join(", ", completions));
                }
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
                case "kill" -> {
                    StandInPlayer victim = online(words[1]);
                    victim.killer = words.length > 2 ? online(words[2]) : null;
                    call(new PlayerDeathEvent(victim));
                    // A fixed text is broadcast after the handlers run, ignoring any death message
                    // a listener sets, unlike Bukkit, which broadcasts the event's death message.
                    broadcastMessage(victim.killer == null ? victim.getName() + " died" : victim.getName() + " was slain by " + victim.killer.getName());
                    victim.killer = null;
                }
                case "balance" -> {
                    OfflinePlayer player = getOfflinePlayer(words[1]);
                    Economy economy = (Economy) services.get(Economy.class);
                    print("[console] " + player.getName() + " has " + (economy == null ? "no economy" : String.format(Locale.ROOT, "%.2f", economy.getBalance(player))));
                }
                default -> {
                    CommandSender sender = words[0].equalsIgnoreCase("console") ? console : online(words[0]);
                    String text = line.trim().substring(words[0].length()).trim();
                    if (text.startsWith("/")) dispatch(sender, text.substring(1));
                    else chat((StandInPlayer) sender, text);
                }
            }
        } catch (InvocationTargetException e) {
            print("[server] error: " + e.getCause());
        } catch (Exception e) {
            print("[server] error: " + e);
        }
        runTasks();
        return true;
    }

    void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    boolean permitted(boolean op, String permission) {
        // A permission that plugin.yml does not declare is given to operators only, as on a real server.
        String def = permissionDefaults.getOrDefault(permission, "op");
        // A default of "not op" or "false" grants nothing here, whereas Bukkit gives a "not op"
        // permission to every non-operator.
        return def.equals("true") || def.equals("op") && op;
    }

    private void join(String name, Double balance) {
        StandInPlayer player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new StandInPlayer(this, name, true));
        if (balance != null && services.get(Economy.class) instanceof StandInEconomy economy) economy.balances.put(player.getUniqueId(), balance);
        if (player.online) return;
        player.online = true;
        online.add(player);
        broadcastMessage(player.getName() + " joined the game");
    }

    private void quit(StandInPlayer player) throws Exception {
        player.closeInventory();
        call(new PlayerQuitEvent(player));
        player.online = false;
        online.remove(player);
        broadcastMessage(player.getName() + " left the game");
    }

    private void click(StandInPlayer player, int slot) throws Exception {
        if (player.menu == null) throw new IllegalStateException(player.getName() + " has no menu open");
        InventoryClickEvent event = new InventoryClickEvent(player, player.menu, slot, player.menu.getItem(slot));
        call(event);
        player.sendMessage("click " + slot + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    private void chat(StandInPlayer player, String message) throws Exception {
        // The chat event runs on the calling thread here, unlike Bukkit, which usually fires
        // AsyncPlayerChatEvent off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        call(event);
        if (!event.isCancelled()) broadcastMessage("<" + player.getName() + "> " + message);
    }

    private void dispatch(CommandSender sender, String text) {
        String[] words = text.split(" ");
        PluginCommand command = command(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        return enabled ? commands.get(label.toLowerCase(Locale.ROOT)) : null;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = known.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.online) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void call(Event event) throws Exception {
        // Each handler gets the event even after an earlier one cancelled it, because
        // ignoreCancelled is not checked, unlike Bukkit, which skips those handlers.
        for (Registered r : handlers) {
            if (r.method().getParameterTypes()[0].isInstance(event)) r.method().invoke(r.listener(), event);
        }
    }

    /**
     * Scheduled tasks run right after each line, tasks they schedule included, rather than on a
     * later server tick as in Bukkit.
     */
    private void runTasks() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = known.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new StandInPlayer(this, name, false);
    }

    public int broadcastMessage(String message) {
        print("[all] " + message);
        return online.size();
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Menu(size, title);
    }

    public BukkitScheduler getScheduler() { return this; }

    public PluginManager getPluginManager() { return this; }

    public ServicesManager getServicesManager() { return this; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public BukkitTask runTask(Plugin owner, Runnable task) {
        tasks.add(task);
        return new BukkitTask() {};
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, unlike Bukkit, which also registers private and other
        // declared methods marked with EventHandler.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Registered(listener, method, handler));
        }
        handlers.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    public void disablePlugin(Plugin target) {
        if (!enabled || target != plugin) return;
        enabled = false;
        print("[server] Disabling " + pluginName);
        plugin.onDisable();
        handlers.clear();
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }
}
