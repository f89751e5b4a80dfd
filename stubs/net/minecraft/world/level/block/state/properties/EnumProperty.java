// Host stand-in for Minecraft's EnumProperty: written from the mod's callers, not the real game.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

/** An enum-valued property; values are saved by their serialized names. */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        // Unlike the game, values that share a serialized name are not refused here, so
        // Property.getValue would return the first of them.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz,
                                                                                Predicate<T> filter) {
        List<T> kept = new ArrayList<>();
        for (T value : clazz.getEnumConstants()) {
            if (filter.test(value)) kept.add(value);
        }
        return new EnumProperty<>(name, clazz, kept);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}
