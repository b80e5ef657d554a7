package com.sollezo.benchmark.example;

import com.sollezo.benchmark.Benchmark;
import com.sollezo.benchmark.BenchmarkClient;
import com.sollezo.benchmark.client.BenchmarkSession;
import com.sollezo.benchmark.client.DurationSlider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.IntToLongFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * The one short example that plays the game's part (the game and NeoForge are stand-ins under stubs/):
 * it loads the mod, opens its config screen, joins a singleplayer world, starts a benchmark from the
 * pause menu, runs the frame loop until the run ends, and prints the screens and the report.
 * Arguments: [game directory, default run/] [seconds, default the config's defaultTestDuration].
 */
public final class GameExample {
    /**
     * 50 ms between ticks, which is Minecraft's 20 ticks per second.
     */
    private static final long TICK_NANOS = 50_000_000L;
    /** A light world: each server tick's work takes 5 ms of its 50 ms. */
    private static final long TICK_WORK_NANOS = 5_000_000L;

    public static void main(String[] args) throws Exception {
        ModContainer container = loadMod(Path.of(args.length > 0 ? args[0] : "run"));
        Minecraft mc = Minecraft.getInstance();

        // The mods list opens the mod's config screen.
        mc.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null));
        print("Config screen", mc.screen);
        mc.setScreen(null);

        mc.joinSingleplayerWorld();
        openBenchmarkScreen(mc);
        print("Benchmark screen", mc.screen);
        if (args.length > 1) {
            setDuration(mc.screen, Integer.parseInt(args[1]));
        }
        press(mc.screen, "Start");

        BenchmarkSession session = BenchmarkSession.getInstance();
        // A one-element array, because the lambda may only capture effectively final locals and
        // still has to flip this flag.
        boolean[] shown = {false};
        // Each frame sleeps 4 ms, so there are at most about 250 frames per second.
        runUntilDone(TICK_NANOS, TICK_WORK_NANOS, frame -> 4, () -> {
            // Shows the screen once, on the first frame past half the target time, and closes it
            // again so the run goes on with no screen open.
            if (!shown[0] && session.getElapsedSeconds() > session.getTargetDurationSeconds() / 2) {
                openBenchmarkScreen(mc);
                print("Mid-run", mc.screen);
                mc.setScreen(null);
                shown[0] = true;
            }
        });

        openBenchmarkScreen(mc);
        print("Results", mc.screen);
        mc.screen.mouseScrolled(0, 0, 0, -1);
        print("Scrolled by the mouse wheel", mc.screen);
        mc.screen.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0);
        print("Scrolled by the down key", mc.screen);
        press(mc.screen, "Open report folder");
        System.out.println("== Report ==");
        System.out.println(Files.readString(Path.of(session.getReportPath())));
    }

    /** Does what NeoForge does at start-up for this mod, with the given game directory. */
    public static ModContainer loadMod(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModContainer container = new ModContainer("benchmark");
        new Benchmark(container);
        new BenchmarkClient(container);
        // FML registers @EventBusSubscriber classes; the stand-in loader has the one game bus.
        NeoForge.EVENT_BUS.register(BenchmarkClient.class);
        // This is posted after register, so BenchmarkClient's static handlers are on the bus when
        // setup is posted.
        NeoForge.EVENT_BUS.post(new FMLClientSetupEvent());
        return container;
    }

    /**
     * The game loop until the benchmark ends: each frame posts RenderFrameEvent.Post, then runs the server
     * ticks (whose work takes tickWorkNanos) and client ticks due every tickNanos, then eachFrame, then
     * sleeps frameMillis(frame).
     */
    public static void runUntilDone(long tickNanos, long tickWorkNanos, IntToLongFunction frameMillis,
                                    Runnable eachFrame)
            throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        // Starting at now makes the first frame run one tick at once.
        long nextTick = System.nanoTime();
        for (int frame = 0; BenchmarkSession.getInstance().isRunning(); frame++) {
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
            // Catches up: a frame that overran runs every tick that fell due, e.g. a 120 ms frame
            // with 50 ms ticks runs two or three.
            while (System.nanoTime() >= nextTick) {
                // With no singleplayer server only client ticks are posted, so a run collects no
                // server data.
                if (mc.getSingleplayerServer() != null) {
                    // parkNanos may wake early or late, so a tick's measured time is only near
                    // tickWorkNanos.
                    mc.getSingleplayerServer().tickServer(() -> LockSupport.parkNanos(tickWorkNanos));
                }
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                nextTick += tickNanos;
            }
            eachFrame.run();
            Thread.sleep(frameMillis.applyAsLong(frame));
        }
    }

    /** Opens the pause menu and presses the button that the mod added. */
    public static void openBenchmarkScreen(Minecraft mc) {
        mc.setScreen(new PauseScreen());
        press(mc.screen, "Benchmark");
    }

    /** Clicks the widget with this label where it stands on the screen. */
    public static void press(Screen screen, String label) {
        // The first widget with exactly this label wins; if none has it, NoSuchElementException is
        // thrown.
        AbstractWidget widget = screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // The click lands one pixel inside the top-left corner, so it falls within the widget's
        // bounds.
        screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /** Clicks the duration slider at the place of the given seconds. */
    public static void setDuration(Screen screen, int seconds) {
        AbstractWidget slider = screen.children().stream()
                .filter(w -> w instanceof DurationSlider).findFirst().orElseThrow();
        // Inverts the slider's click mapping, value = (x - (sliderX + 4)) / (width - 8), to place
        // value (seconds - 5) / 595: 5 s gives 0, 600 s gives 1, 17 s gives 12/595, about 0.02.
        double x = slider.getX() + 4 + (seconds - 5) / 595.0 * (slider.getWidth() - 8);
        screen.mouseClicked(x, slider.getY() + 1, 0);
    }

    /** The screen's text as it is rendered, a line per row. */
    public static List<String> render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        return graphics.lines();
    }

    private static void print(String heading, Screen screen) {
        System.out.println("== " + heading + " ==");
        render(screen).forEach(System.out::println);
    }
}
