/*
 * Client-only entry point that connects the benchmark to the game. It registers the mod's generic
 * configuration screen and adds a button to the pause menu that opens the benchmark screen. It
 * also forwards each rendered frame and each client tick to the shared session singleton, so the
 * session is driven by two separate clocks: frame callbacks after rendering and tick callbacks
 * after game logic.
 */
package com.sollezo.benchmark;

import com.sollezo.benchmark.client.BenchmarkScreen;
import com.sollezo.benchmark.client.BenchmarkSession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "benchmark", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "benchmark", value = Dist.CLIENT)
public class BenchmarkClient {

    public BenchmarkClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        Benchmark.LOGGER.info("BenchMark client initialized");
    }

    @SubscribeEvent
    static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof PauseScreen) {
            // The button is only added to pause screens and sits at the top-left corner; each
            // press builds a fresh benchmark screen, so hardware detection runs again.
            event.addListener(Button.builder(
                    Component.translatable("benchmark.gui.pause_button"),
                    btn -> Minecraft.getInstance().setScreen(new BenchmarkScreen())
            ).bounds(8, 8, 100, 20).build());
        }
    }

    @SubscribeEvent
    static void onRenderFrame(RenderFrameEvent.Post event) {
        // Fires once per rendered frame, which is how the session can count frames and measure
        // frame times.
        BenchmarkSession.getInstance().onFrame();
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // Fires at the client tick rate, independent of frame rate, for work tied to ticks rather
        // than frames.
        BenchmarkSession.getInstance().tick();
    }
}
