// Host stand-in for Minecraft's MutableComponent: written from the mod's callers, not the real game.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/**
 * A literal or translatable text. Translations come from the mod's
 * assets/create_plc/lang/en_us.json on the classpath (read once with gson) plus the few host keys
 * the mod shows; an unknown key shows as itself, as in the game. Arguments fill %s / %N$s (%% is a
 * percent sign); a Component argument contributes its getString().
 */
public class MutableComponent implements Component {

    private static final String[] LANG_FILES = {"assets/create_plc/lang/en_us.json"};
    private static Map<String, String> language;

    @Nullable private final String literal;
    @Nullable private final String key;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();
    @Nullable private Integer color;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.formats.add(format);
        if (format.getColor() != null) {
            this.color = format.getColor();
        }
        return this;
    }

    public MutableComponent withColor(int color) {
        this.color = color;
        return this;
    }

    /** Stand-in: the RGB colour set by withColor/withStyle, or null. */
    @Nullable
    public Integer color() {
        return this.color;
    }

    @Override
    public String getString() {
        if (this.literal != null) {
            return this.literal;
        }
        String pattern = language().get(this.key);
        return pattern == null ? this.key : format(pattern, this.args);
    }

    @Override
    public String toString() {
        return getString();
    }

    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i++;
            } else {
                // %N$s: an explicit (1-based) argument index
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            // The host's own entries the mod's screens show.
            map.put("gui.done", "Done");
            map.put("gui.cancel", "Cancel");
            map.put("gui.back", "Back");
            map.put("container.inventory", "Inventory");
            ClassLoader loader = MutableComponent.class.getClassLoader();
            for (String file : LANG_FILES) {
                try (InputStream in = loader.getResourceAsStream(file)) {
                    if (in == null) continue;
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Could not read " + file, e);
                }
            }
            language = map;
        }
        return language;
    }
}
