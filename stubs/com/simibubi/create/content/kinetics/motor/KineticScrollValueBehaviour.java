// Host stand-in for Create's KineticScrollValueBehaviour: written from the mod's callers, not the real Create.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

/** The scroll value of a motor's speed (rpm); found under ScrollValueBehaviour.TYPE. */
public class KineticScrollValueBehaviour extends ScrollValueBehaviour {
    public KineticScrollValueBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }
}
