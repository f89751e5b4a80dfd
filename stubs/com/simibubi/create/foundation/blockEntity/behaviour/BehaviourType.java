// Host stand-in for Create's BehaviourType: written from the mod's callers, not the real Create.
package com.simibubi.create.foundation.blockEntity.behaviour;

/** The key a SmartBlockEntity's behaviour is looked up by (getBehaviour). */
public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    public BehaviourType() {
        this("");
    }

    public String getName() {
        return name;
    }
}
