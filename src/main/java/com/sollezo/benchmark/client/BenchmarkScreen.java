/*
 * Shows the benchmark menu: a scrollable text panel with detected hardware and bottleneck hints,
 * then either live progress, the last result or a placeholder, plus controls along the bottom
 * edge. Hardware is detected once when the screen is built and again only on Refresh. Session
 * state is read again on every frame. Starting a test passes the slider's seconds to the shared
 * session, then closes the screen so the run measures normal gameplay. Scroll input only moves
 * scrollOffset; drawing clamps it to the current line count.
 */
package com.sollezo.benchmark.client;

import com.sollezo.benchmark.Benchmark;
import com.sollezo.benchmark.Config;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class BenchmarkScreen extends Screen {

    /**
     * Cached because detection is too costly to repeat on each frame; the Refresh button replaces
     * it.
     */
    private HardwareInfo hardware;
    private DurationSlider durationSlider;
    /**
     * Input handlers can push this out of range; drawContent clamps it to 0..maxScroll before each
     * draw.
     */
    private int scrollOffset = 0;

    public BenchmarkScreen() {
        super(Component.translatable("benchmark.gui.title"));
        this.hardware = HardwareInfo.detect();
    }

    @Override
    protected void init() {
        int cx = width / 2;
        // Controls sit in two rows of 20-pixel widgets anchored 44 pixels above the bottom, so
        // their placement follows the window height.
        int y = height - 44;

        // The range 5–600 matches the config's allowed range, and the start value is read from the
        // config each time the screen lays out, including on window resize.
        durationSlider = new DurationSlider(cx - 150, y, 140, 20,
                5, 600, Config.DEFAULT_TEST_DURATION.get());
        addRenderableWidget(durationSlider);

        addRenderableWidget(Button.builder(
                Component.translatable("benchmark.gui.start"),
                b -> startTest()
        ).bounds(cx - 4, y, 80, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("benchmark.gui.refresh"),
                b -> hardware = HardwareInfo.detect()
        ).bounds(cx + 82, y, 70, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("benchmark.gui.open_report_folder"),
                b -> openReportFolder()
        ).bounds(cx - 150, y + 24, 140, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("benchmark.gui.close"),
                b -> onClose()
        ).bounds(cx - 4, y + 24, 80, 20).build());
    }

    private void startTest() {
        BenchmarkSession session = BenchmarkSession.getInstance();
        // The slider value is read only at the moment Start is pressed.
        double seconds = durationSlider.getValue();
        session.start(seconds);

        Minecraft mc = Minecraft.getInstance();
        // No player exists outside a world, so the chat notice is skipped there but the test still
        // starts.
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable(
                    "benchmark.chat.started",
                    String.format("%.0f", seconds)
            ));
        }
        // Closing the screen returns to the game view, so the frames measured are gameplay frames
        // rather than menu frames.
        mc.setScreen(null);
    }

    private void openReportFolder() {
        try {
            Path dir = HardwareInfo.getReportDirectory();
            // Creating the folder first keeps the open call from failing when no report has been
            // written yet.
            Files.createDirectories(dir);
            // On systems without desktop support the button silently does nothing.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(dir.toFile());
            }
        } catch (IOException e) {
            Benchmark.LOGGER.error("Failed to open report folder", e);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widgets and background are drawn first, then the text panel on top of them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        drawContent(guiGraphics);
    }

    private void drawContent(GuiGraphics guiGraphics) {
        guiGraphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);

        // Lines are rebuilt on every frame so progress and a newly finished result show up without
        // reopening the screen.
        List<Component> lines = buildLines();

        int x = 20, y = 30;
        int lineHeight = 10;
        // 100 pixels are kept for the title and bottom controls. With height 240 that leaves 140
        // pixels, or 14 visible lines; 40 lines then give maxScroll 26.
        int areaHeight = height - 100;
        // At least one line is always visible, even in a very short window.
        int visible = Math.max(1, areaHeight / lineHeight);
        int maxScroll = Math.max(0, lines.size() - visible);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        int end = Math.min(lines.size(), scrollOffset + visible);
        for (int i = scrollOffset; i < end; i++) {
            guiGraphics.drawString(font, lines.get(i), x, y, 0xFFFFFF);
            y += lineHeight;
        }

        if (maxScroll > 0) {
            // The position shown is 1-based: offset 0 with 40 lines reads "(1 / 40)".
            guiGraphics.drawCenteredString(font,
                    Component.literal("↑↓ / 滚轮滚动 (" + (scrollOffset + 1) + " / " + lines.size() + ")"),
                    width / 2, height - 66, 0x808080);
        }
    }

    private List<Component> buildLines() {
        List<Component> lines = new ArrayList<>();
        BenchmarkSession session = BenchmarkSession.getInstance();

        lines.add(Component.translatable("benchmark.gui.hardware_title")
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("benchmark.gui.cpu", hardware.cpuName));
        lines.add(Component.translatable("benchmark.gui.gpu", hardware.gpuRenderer));
        lines.add(Component.translatable("benchmark.gui.os",
                hardware.osName + " " + hardware.osVersion + " (" + hardware.osArch + ")"));
        lines.add(Component.translatable("benchmark.gui.java",
                hardware.javaVersion + " / " + hardware.javaVm));
        // Bytes are divided by 1024³ to show GiB with one decimal place.
        lines.add(Component.translatable("benchmark.gui.memory",
                String.format("%.1f", hardware.totalMemoryBytes / 1073741824.0)));
        lines.add(Component.empty());

        lines.add(Component.translatable("benchmark.gui.bottleneck_title")
                .withStyle(ChatFormatting.GOLD));
        for (String hint : hardware.bottleneckHints) {
            lines.add(Component.literal("- " + hint).withStyle(ChatFormatting.GRAY));
        }
        lines.add(Component.empty());

        // A running test takes priority over an older stored result, so the previous result is
        // hidden until the new run ends.
        if (session.isRunning()) {
            double elapsed = session.getElapsedSeconds();
            double target = session.getTargetDurationSeconds();
            // Elapsed 12 s of a 30 s target gives 40; the value is capped at 100 below, in case
            // elapsed slightly passes the target before the session stops.
            int pct = (int) ((elapsed / target) * 100);
            lines.add(Component.translatable("benchmark.gui.running", Math.min(100, pct))
                    .withStyle(ChatFormatting.YELLOW));
            lines.add(Component.empty());
            lines.add(Component.translatable("benchmark.gui.running_hint")
                    .withStyle(ChatFormatting.GRAY));
        } else if (session.getResult() != null) {
            lines.add(Component.translatable("benchmark.gui.result_title")
                    .withStyle(ChatFormatting.GREEN));
            addResultLines(lines, session.getResult());
        } else {
            lines.add(Component.translatable("benchmark.gui.no_result")
                    .withStyle(ChatFormatting.GRAY));
        }

        lines.add(Component.empty());
        lines.add(Component.translatable("benchmark.gui.analysis_note")
                .withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    private void addResultLines(List<Component> lines, BenchmarkResult r) {
        lines.add(Component.translatable("benchmark.gui.result_avg_fps",
                String.format("%.1f", r.avgFps)));
        lines.add(Component.translatable("benchmark.gui.result_max_fps",
                String.format("%.1f", r.maxFps)));
        lines.add(Component.translatable("benchmark.gui.result_min_fps",
                String.format("%.1f", r.minFps)));
        lines.add(Component.translatable("benchmark.gui.result_1pct_low",
                String.format("%.1f", r.low1Fps)));
        lines.add(Component.translatable("benchmark.gui.result_01pct_low",
                String.format("%.1f", r.low01Fps)));

        if (r.hasServerData) {
            // TPS is derived from mean tick time and capped at 20: 40 ms gives 25, shown as 20,
            // and 100 ms gives 10. A zero mean would divide by zero, so it shows 20.
            double tps = r.avgMspt > 0 ? Math.min(20.0, 1000.0 / r.avgMspt) : 20.0;
            lines.add(Component.translatable("benchmark.gui.result_mspt",
                    String.format("%.2f", r.avgMspt)));
            lines.add(Component.translatable("benchmark.gui.result_tps",
                    String.format("%.2f", tps)));
        } else {
            lines.add(Component.translatable("benchmark.gui.result_tps_na"));
        }

        lines.add(Component.translatable("benchmark.gui.result_cpu_usage",
                String.format("%.1f", r.avgCpu), String.format("%.1f", r.maxCpu)));
        lines.add(Component.translatable("benchmark.gui.result_mem_usage",
                String.format("%.0f", r.avgMemMB), String.format("%.0f", r.maxMemMB)));
        lines.add(Component.translatable("benchmark.gui.result_heap_usage",
                String.format("%.0f", r.avgHeapMB), String.format("%.0f", r.maxHeapMB)));

        if (r.hasGpu) {
            lines.add(Component.translatable("benchmark.gui.result_gpu_usage",
                    String.format("%.1f", r.avgGpu), String.format("%.1f", r.maxGpu)));
            // VRAM is listed only when a positive average was measured, even if GPU usage exists.
            if (r.avgVramMB > 0) {
                lines.add(Component.translatable("benchmark.gui.result_vram",
                        String.format("%.0f", r.avgVramMB)));
            }
        } else {
            lines.add(Component.translatable("benchmark.gui.result_gpu_na"));
        }

        lines.add(Component.empty());
        lines.add(Component.translatable("benchmark.gui.analysis_title")
                .withStyle(ChatFormatting.AQUA));
        for (String text : r.analysis) {
            lines.add(Component.literal(text).withStyle(ChatFormatting.GRAY));
        }

        if (r.reportPath != null) {
            lines.add(Component.empty());
            lines.add(Component.translatable("benchmark.gui.report_hint", r.reportPath)
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the sign is used, so each wheel notch moves three lines whatever its size;
        // scrolling up gives a positive amount and lowers the offset.
        scrollOffset -= (int) Math.signum(verticalAmount) * 3;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            // The arrow keys move one line at a time; any other key goes to the default handling,
            // so Escape still closes the screen.
            scrollOffset += keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

}
