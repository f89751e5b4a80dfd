// Host stand-in for Create's CreativeMotorBlock: written from the mod's callers, not the real Create.
package com.simibubi.create.content.kinetics.motor;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block of CreativeMotorBlockEntity ("create:creative_motor"). */
public class CreativeMotorBlock extends Block implements EntityBlock {
    public static final MapCodec<CreativeMotorBlock> CODEC = simpleCodec(CreativeMotorBlock::new);

    public CreativeMotorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Create's creative motor is a directional kinetic block with a facing; this stub has no
        // block-state properties.
        return new CreativeMotorBlockEntity(AllBlockEntityTypes.MOTOR, pos, state);
    }
}
