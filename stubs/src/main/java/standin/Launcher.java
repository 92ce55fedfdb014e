// Stand-in host (see README): does the game's and Forge's part for the mod. It finds the mod from
// META-INF/mods.toml, constructs it, registers its event subscribers, runs the registry event, loads
// its configs, starts a one-level server with one player and a connected client, and reads console
// lines: commands, "tick [N]", "map [x z [step]]" and "quit". Tests boot through the same code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Boots in a fixed order: mod constructors, then event subscribers, then the registry event, then
 * configs, and only then the single Launcher, whose constructor places the player on the surface
 * at column 0,0 and posts the command registration event. The static game field keeps that first
 * instance, so a later boot call returns it even when given another game directory.
 */
public final class Launcher {
    private static final long SEED = 20230612L;
    private static final List<String> STAND_IN_PACKAGES = List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.", "standin.");
    /** The mod is loaded once per JVM, as in the game. */
    private static Launcher game;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(Level.f_46428_, SEED);
    public final ServerPlayer player = new ServerPlayer();
    public final Minecraft client = new Minecraft();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path gameDir = Path.of("run");
        Launcher launcher = boot(gameDir);
        System.out.println("Loaded " + modId() + "; config in " + gameDir.resolve("config"));
        System.out.println("Type /commands, tick [N], map [x z [step]] or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (!line.isEmpty()) launcher.console(line);
        }
        launcher.leaveWorld();
    }

    /** Loads the mod and starts the game, once per JVM; later calls answer the same game. */
    public static synchronized Launcher boot(Path gameDir) throws Exception {
        if (game != null) return game;
        String modId = modId();
        List<Class<?>> classes = scanModClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) c.getConstructor().newInstance();
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Every matching subscriber goes on the Forge bus here, whatever bus its annotation
            // names; Forge itself puts subscribers marked for the mod bus on the mod's own event
            // bus.
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                MinecraftForge.EVENT_BUS.register(c);
            }
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
        loadConfigs(gameDir);
        game = new Launcher();
        return game;
    }

    /** Loads every registered config from the game dir's config folder. */
    public static void loadConfigs(Path gameDir) {
        // Every config is read from the config folder here; Forge reads server configs from the
        // world's serverconfig folder, and only once a world loads.
        for (ModConfig config : ModLoadingContext.get().configs) config.spec().load(gameDir.resolve("config").resolve(config.fileName()));
    }

    private Launcher() {
        server.addLevel(level);
        player.m_6021_(0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
        level.addEntity(player);
        Connection.OPEN.add(client.connection);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private static String modId() throws Exception {
        try (Reader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/META-INF/mods.toml"), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            // Only the first mods entry is read; Forge loads every mod listed in mods.toml.
            return mods.get(0).get("modId");
        }
    }

    /** The classes in the classpath folder or jar that holds mods.toml, without the stand-in's own. */
    private static List<Class<?>> scanModClasses() throws Exception {
        URI uri = Launcher.class.getResource("/META-INF/mods.toml").toURI();
        if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String relative = root.relativize(file).toString();
                if (!relative.endsWith(".class")) continue;
                String name = relative.substring(0, relative.length() - ".class".length()).replace(file.getFileSystem().getSeparator(), ".");
                if (STAND_IN_PACKAGES.stream().noneMatch(name::startsWith)) classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
            }
        }
        return classes;
    }

    /** A command source at the player's position. */
    public CommandSourceStack playerSource(int permissionLevel, Consumer<String> chat) {
        return new CommandSourceStack(level, new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()), permissionLevel, chat);
    }

    /** The player leaves the world, as on quitting to the title screen: the client logs out, the server stops. */
    public void leaveWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** One game tick, as the host runs it. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        // Both tick phases are posted before any level ticks; Minecraft's server posts START
        // before ticking its levels and END after them.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        for (ServerLevel l : server.m_129785_()) l.tick();
        client.tick(level, player);
    }

    private void console(String line) {
        String[] words = line.split("\\s+");
        try {
            if (words[0].equals("tick")) {
                tickAndReport(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            } else if (words[0].equals("map")) {
                int x = words.length > 2 ? Integer.parseInt(words[1]) : (int) Math.floor(player.m_20185_());
                int z = words.length > 2 ? Integer.parseInt(words[2]) : (int) Math.floor(player.m_20189_());
                printMap(x, z, words.length > 3 ? Integer.parseInt(words[3]) : 4);
            } else {
                // Single player with cheats on: the player runs commands at permission level 4.
                dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, playerSource(4, chat -> System.out.println("[chat] " + chat)));
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[error] " + e.getMessage());
        } catch (NumberFormatException e) {
            System.out.println("[error] not a number: " + e.getMessage());
        }
    }

    private void tickAndReport(int ticks) {
        player.heard.clear();
        player.particles.clear();
        for (int i = 0; i < ticks; i++) tick();
        System.out.printf("time %d | player %.2f %.2f %.2f | camera yaw %.3f pitch %.3f roll %.3f | heard %s | particles %s%n",
                level.m_46467_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                client.frameYaw, client.framePitch, client.frameRoll, counts(player.heard), counts(player.particles));
    }

    private static String counts(List<String> ids) {
        Map<String, Integer> counts = new TreeMap<>();
        for (String id : ids) counts.merge(id, 1, Integer::sum);
        if (counts.isEmpty()) return "none";
        StringBuilder out = new StringBuilder();
        counts.forEach((id, n) -> out.append(out.length() == 0 ? "" : ", ").append(id).append(" x").append(n));
        return out.toString();
    }

    /** The surface height of a 17x17 grid of columns, one every step blocks, centred on x z. */
    private void printMap(int x, int z, int step) {
        System.out.printf("surface y around %d %d, a column every %d blocks (x across, z down)%n", x, z, step);
        for (int row = -8; row <= 8; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = -8; col <= 8; col++) {
                line.append(String.format("%4d", level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + col * step, z + row * step) - 1));
            }
            System.out.println(line);
        }
    }
}
