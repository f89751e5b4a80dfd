// Host stand-in for NeoForge's ConfigurationScreen: written from the mod's callers, not the real loader.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A mod's config screen built from the configs it registered: one row per value (its path and a
 * box with the value). Done sets every whole number in its range and returns to the parent.
 */
public class ConfigurationScreen extends Screen {

    private final ModContainer mod;
    private final Screen parent;
    private final List<ModConfigSpec.ConfigValue<?>> values = new ArrayList<>();
    private final List<EditBox> boxes = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.values.clear();
        this.boxes.clear();
        // Every config type goes into one flat list here. NeoForge's screen first offers each
        // config type as its own section.
        for (ModConfig config : this.mod.getConfigs()) {
            if (config.getSpec() instanceof ModConfigSpec spec) {
                this.values.addAll(spec.getValues());
            }
        }
        int y = 30;
        for (ModConfigSpec.ConfigValue<?> value : this.values) {
            EditBox box = new EditBox(this.font, this.width / 2 + 10, y, 100, 20, Component.literal(value.getPath()));
            box.setValue(String.valueOf(value.get()));
            this.boxes.add(addRenderableWidget(box));
            y += 24;
        }
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 - 75, this.height - 28, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        for (int i = 0; i < this.values.size(); i++) {
            guiGraphics.drawString(this.font, this.values.get(i).getPath(), this.width / 2 - 150, 36 + i * 24, 0xFFFFFF);
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        for (int i = 0; i < this.values.size(); i++) {
            // In this stub, Done applies only int values, and only in memory: out-of-range or
            // unparsable text is dropped without a message. NeoForge saves the edited config to
            // its file.
            if (this.values.get(i) instanceof ModConfigSpec.IntValue value) {
                try {
                    int parsed = Integer.parseInt(this.boxes.get(i).getValue().trim());
                    if (parsed >= value.getMin() && parsed <= value.getMax()) {
                        value.set(parsed);
                    }
                } catch (NumberFormatException ignored) {
                    // an invalid entry keeps the value
                }
            }
        }
        this.minecraft.setScreen(this.parent);
    }
}
